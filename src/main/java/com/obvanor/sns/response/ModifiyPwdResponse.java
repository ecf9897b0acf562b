/*
 * Keeps the STOKEN value from the payload, or "" when the key is absent.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class ModifiyPwdResponse extends JsonResponse
{
	public String STOKEN;

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		this.STOKEN=jsonObj.optString("STOKEN", "");
	}
	

}
