/*
 * Collects what ConnectionEndPoint.request needs from one task: url, ordered params, transport,
 * optional session id, timeout, one optional attach and the reply parser. Fields are plain and
 * unsynchronized, so a task is set up fully before addTask hands it to a worker thread.
 */
package com.bravobex.studio.commu.net;

import com.bravobex.studio.commu.parse.IResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次 HTTP 请求。transport 12 为普通表单提交，30 为带附件的 multipart 上传
 */
public class RequestTask extends NetWorkTask {

	private String url;
	/**
	 * LinkedHashMap keeps insertion order, which both form and multipart bodies follow; adding an
	 * existing key replaces its value in the old position.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();
	/**
	 * 30 selects a multipart upload in ConnectionEndPoint; any other value sends a form.
	 */
	private int transport;
	private String sessionId;
	/**
	 * 0 or below means the 30 second default.
	 */
	private int timeout;
	private AttachElement attach;
	private IResponseParser responseParser;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Params keep their insertion order. A null value is allowed.
	 */
	public void addParams(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * JSON object of the params added so far; params with a null value are left out.
	 */
	public String getJsonBody() {
		// org.json's put with a null value removes the key, which is why such params vanish.
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				json.put(e.getKey(), e.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public int getTransport() {
		return transport;
	}

	public void setTransport(int transport) {
		this.transport = transport;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public AttachElement getAttach() {
		return attach;
	}

	public void setAttach(AttachElement attach) {
		this.attach = attach;
	}

	public IResponseParser getResponseParser() {
		return responseParser;
	}

	public void setResponseParser(IResponseParser responseParser) {
		this.responseParser = responseParser;
	}
}
