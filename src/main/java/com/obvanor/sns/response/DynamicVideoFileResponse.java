/*
 * Copies mediaUrl and picUrl1 from the reply; optString returns an empty string when a field is
 * absent, the same as the defaults.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class DynamicVideoFileResponse extends JsonResponse {

	public String mediaUrl = "";
	public String picUrl1 = "";
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		mediaUrl = jsonObj.optString("mediaUrl");	
		picUrl1 = jsonObj.optString("picUrl1");	
	}
}
