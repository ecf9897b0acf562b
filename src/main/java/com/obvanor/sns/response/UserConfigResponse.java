/*
 * Reads the "data" array of a JSON response into UserConfigElement objects, appending each to
 * configArr in array order. If "data" is absent or not an array, the list stays as it was.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.UserConfigElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserConfigResponse extends JsonResponse {
	public ArrayList<UserConfigElement> configArr = new ArrayList<UserConfigElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.optJSONArray("data");
		if (JsonArr == null) {
			return;
		}
		for (int i = 0; i < JsonArr.length(); i++) {
			// Entries that are not JSON objects make the cast throw; the elements added before
			// that stay in the list.
			JSONObject obj = (JSONObject) JsonArr.get(i);
			UserConfigElement el = new UserConfigElement();
			el.parseJson(obj);
			configArr.add(el);
		}
	}

}
