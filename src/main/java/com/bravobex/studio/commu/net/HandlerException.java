/*
 * Carries the user-facing text as the message, the underlying exception as the cause, and the task
 * that failed, so onError can tell requests apart.
 */
package com.bravobex.studio.commu.net;

/**
 * 网络请求失败，message 是给用户看的提示
 */
public class HandlerException extends Exception {

	private NetWorkTask requestTask;

	public HandlerException(NetWorkTask task, String message, Throwable cause) {
		super(message, cause);
		this.requestTask = task;
	}

	public NetWorkTask getRequestTask() {
		return requestTask;
	}
}
