/*
 * Stores the string value of the envelope's "data" key in groupId, or "" when the key is absent.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class GroupAddResponse extends JsonResponse
{
	public String groupId="";
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		this.groupId=jsonObj.optString("data");
	}

}
