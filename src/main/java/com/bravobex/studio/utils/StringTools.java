/*
 * Small static string checks: a blank test, phone and integer patterns, emoji removal, and
 * extension lookup against fixed image and video lists.
 */
package com.bravobex.studio.utils;

import java.util.Arrays;
import java.util.List;

/**
 * 字符串工具
 */
public class StringTools {

	private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg",
			"png", "gif", "bmp", "webp");
	private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp",
			"mov", "avi", "mkv", "flv", "wmv", "rmvb");

	/**
	 * null、空串或只有空白时为 true
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 11 位手机号，1 开头，第二位 3-9
	 */
	public static boolean isMobile(String str) {
		// matches requires the whole string to fit the pattern, so "13812345678" passes while
		// "+8613812345678" fails.
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	public static boolean isIntStr(String str) {
		// Only the pattern is checked, not the int range: "-12" passes, but "+12" and "1.0" fail.
		return str != null && str.matches("-?\\d+");
	}

	/**
	 * 去掉 emoji：辅助平面的字符（代理对）、U+2600-U+27BF 的符号、变体选择符和零宽连接符
	 */
	public static String filterEmoji(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Works one UTF-16 char at a time, so both halves of any surrogate pair are dropped,
			// removing every character above U+FFFF.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)
					|| c == 0xFE0F || c == 0x200D) {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * ext 是扩展名，带不带点都可以，不分大小写，如 ".jpg"
	 */
	public static boolean isImage(String ext) {
		return IMAGES.contains(extension(ext));
	}

	public static boolean isVideo(String ext) {
		return VIDEOS.contains(extension(ext));
	}

	private static String extension(String ext) {
		if (ext == null) {
			return "";
		}
		// Strips one leading dot and lowercases, so ".JPG" and "jpg" both match; null gives "",
		// which is in neither list.
		return (ext.startsWith(".") ? ext.substring(1) : ext).toLowerCase();
	}
}
