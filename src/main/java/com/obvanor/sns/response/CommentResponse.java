/*
 * Turns the "data" array into CommentElement objects in server order. optJSONArray returns null
 * when "data" is missing, so commentArr stays empty instead of an exception being thrown. Each
 * entry must be a JSON object, or the cast fails.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.CommentElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentResponse extends JsonResponse {
	public ArrayList<CommentElement> commentArr = new ArrayList<CommentElement>();

	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.optJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				CommentElement el = new CommentElement();
				el.parseJson(obj);
				commentArr.add(el);
			}
		}
	}
}
