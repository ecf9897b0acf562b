/*
 * Base for parsed replies. A subclass reads its own fields in parseBody, while the common status
 * code, message, relation, command id and tags are set through the setters.
 */
package com.bravobex.studio.commu.parse;

import com.bravobex.studio.commu.net.RequestTask;

/**
 * 服务器返回的基类。状态码 0 为成功，555555 为会话过期；未解析时为 -1
 */
public abstract class Response {

	private int statusCode = -1;
	private String msg;
	private String relation;
	private int commandId;
	private Object tag;
	private Object tag2;

	/**
	 * Receives the raw reply bytes together with the task that produced them.
	 */
	public abstract void parseBody(byte[] buffer, RequestTask task);

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setTag2(Object tag2) {
		this.tag2 = tag2;
	}
}
