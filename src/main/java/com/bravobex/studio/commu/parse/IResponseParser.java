/*
 * Turns a reply body into a Response, given the RequestTask that produced it.
 */
package com.bravobex.studio.commu.parse;

import com.bravobex.studio.commu.net.RequestTask;

/**
 * 把服务器返回的字节解析成 Response；不认识的命令返回 null
 */
public interface IResponseParser {

	Response parseResponse(byte[] body, RequestTask task);
}
