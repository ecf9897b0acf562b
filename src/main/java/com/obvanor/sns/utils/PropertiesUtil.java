package com.obvanor.sns.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 raw 资源中的 properties 配置
 */
public class PropertiesUtil {

	/**
	 * 取 rawResId 中 key 的值，没有时返回 null
	 */
	public static String readData(Context context, String key, int rawResId) {
		Properties props = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(rawResId);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props.getProperty(key);
	}
}
