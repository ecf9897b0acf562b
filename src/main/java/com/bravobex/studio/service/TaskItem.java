/*
 * Holds one download job with its url, type code, caller object, downloaded file and progress, and
 * works out the url's extension when it is built.
 */
package com.bravobex.studio.service;

import java.io.File;

/**
 * 一个下载任务。type：1 图片，2 头像和表情包（zip），3 视频；obj 原样带回给调用者
 */
public class TaskItem {

	public String url;
	public int type;
	public Object obj;
	/** 下载好的文件 */
	public File tempFile;
	/** url 的扩展名，带点，如 ".mp4"；没有时为 "" */
	public String expandName;
	public int percent;

	public TaskItem(String url, int type, Object obj) {
		this.url = url;
		this.type = type;
		this.obj = obj;
		int index = url.lastIndexOf(".");
		// Only a dot in the last path segment counts: "a/b.mp4" gives ".mp4", while "a.b/c" gives
		// "" because a slash follows the dot.
		expandName = index > 0 && url.indexOf('/', index) < 0 ? url.substring(index) : "";
	}
}
