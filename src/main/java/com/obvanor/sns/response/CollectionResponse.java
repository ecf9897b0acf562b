/*
 * Parses the response's "data" array into CollectionElement objects and appends them to bubbleArr
 * in array order. A missing or non-array "data" leaves the list unchanged.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.CollectionElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionResponse extends JsonResponse {
	public ArrayList<CollectionElement> bubbleArr = new ArrayList<CollectionElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.optJSONArray("data");
		if (JsonArr == null) {
			return;
		}
		for (int i = 0; i < JsonArr.length(); i++) {
			// Each item must be a JSON object; otherwise the cast throws and parsing stops, with
			// earlier items already added.
			JSONObject obj = (JSONObject) JsonArr.get(i);
			CollectionElement el = new CollectionElement();
			el.parseJson(obj);
			bubbleArr.add(el);
		}
	}

}
