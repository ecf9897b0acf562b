/*
 * Encodes a string's UTF-8 bytes with the platform Base64 in URL-safe form, on a single line and
 * without padding.
 */
package com.bravobex.studio.utils;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编码，结果用作缓存文件名，所以用 URL 安全的字母表（- 和 _，没有 / 和 =）
 */
public class Base64 {

	public static String encode(String str) {
		try {
			return android.util.Base64.encodeToString(str.getBytes("UTF-8"),
					android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP
							| android.util.Base64.NO_PADDING);
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not reached.
			throw new IllegalStateException(e);
		}
	}
}
