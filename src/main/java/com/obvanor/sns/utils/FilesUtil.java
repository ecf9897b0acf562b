package com.obvanor.sns.utils;

import java.io.File;

/**
 * 文件操作工具
 */
public class FilesUtil {

	private static FilesUtil instance;

	public static synchronized FilesUtil getInstance() {
		if (instance == null) {
			instance = new FilesUtil();
		}
		return instance;
	}

	/**
	 * 删除文件夹及其中的全部内容；删除后不存在即为成功
	 */
	public boolean delFolder(String path) {
		File file = new File(path);
		delete(file);
		return !file.exists();
	}

	private void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
