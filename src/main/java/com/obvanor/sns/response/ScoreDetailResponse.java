/*
 * Turns the "data" array of a JSON response into ScoreDetailElement objects, appending them to
 * dataArr in order. If there is no array under "data", nothing is added.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.ScoreDetailElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreDetailResponse extends JsonResponse {
	public ArrayList<ScoreDetailElement> dataArr = new ArrayList<ScoreDetailElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.optJSONArray("data");
		if (JsonArr == null) {
			return;
		}
		for (int i = 0; i < JsonArr.length(); i++) {
			// A non-object entry makes the cast throw, ending the loop after the items parsed so
			// far.
			JSONObject obj = (JSONObject) JsonArr.get(i);
			ScoreDetailElement el = new ScoreDetailElement();
			el.parseJson(obj);
			dataArr.add(el);
		}
	}

}
