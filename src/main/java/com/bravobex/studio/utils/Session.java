/*
 * A single map shared across the process. put overwrites any existing key, and both methods lock
 * the singleton, so any thread may call them.
 */
package com.bravobex.studio.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内共享的数据，用于在页面之间传递对象；取出后仍然保留
 */
public class Session {

	private static Session session = new Session();
	private Map<String, Object> map = new HashMap<String, Object>();

	private Session() {
	}

	public static Session getSession() {
		return session;
	}

	public synchronized void put(String key, Object value) {
		map.put(key, value);
	}

	public synchronized Object get(String key) {
		return map.get(key);
	}
}
