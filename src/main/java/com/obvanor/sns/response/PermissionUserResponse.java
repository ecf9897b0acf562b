/*
 * Indexes the "data" array's users by userId in userHash, each UserElement filled by its
 * parseJson.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.UserElement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionUserResponse extends JsonResponse
{
	public HashMap<String, UserElement> userHash=new HashMap<String, UserElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONArray JsonArr=jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj=(JSONObject) JsonArr.get(i);
				UserElement el=new UserElement();
				el.parseJson(obj);
				// A repeated userId overwrites the earlier entry, so the last occurrence in the
				// array is kept.
				this.userHash.put(el.userId, el);
			}
		}
	}

}
