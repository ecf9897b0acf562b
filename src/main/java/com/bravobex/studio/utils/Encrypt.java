/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex.
 */
package com.bravobex.studio.utils;

import java.security.MessageDigest;

/**
 * 加密
 */
public class Encrypt {

	/**
	 * UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns negative bytes into 0–255, and %02x keeps leading zeros,
				// so every result is 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
