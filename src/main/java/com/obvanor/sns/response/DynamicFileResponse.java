/*
 * Collects the "data" array as plain strings in photoArr, converting each entry with optString. A
 * missing or non-array "data" leaves the list empty.
 */
package com.obvanor.sns.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicFileResponse extends JsonResponse {
	public ArrayList<String> photoArr = new ArrayList<String>();
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.optJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				photoArr.add(JsonArr.optString(i));
			}
		}
	}

}
