/*
 * Keeps the raw response body bytes without parsing them, and takes id from the request's "phizId"
 * parameter, so the bytes stay tied to the request that fetched them.
 */
package com.obvanor.sns.response;

import com.bravobex.studio.commu.net.RequestTask;
import com.bravobex.studio.commu.parse.Response;

public class EmotionResponse  extends Response {
	
	public byte[] bytes ;
	public String id ;
	
	@Override
	public void parseBody(byte[] buffer, RequestTask task) {
		this.bytes = buffer ;
		this.id = task.getParams().get("phizId") ;
	}

}
