/*
 * Parses the whole reply object into one VersionElement, which exists from construction, so verEl
 * is never null.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.VersionElement;

import org.json.JSONObject;

public class CheckVersionResponse extends JsonResponse {
	public VersionElement verEl = new VersionElement(); 
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		verEl.parseJson(jsonObj);
	}
}
