/*
 * Parses the "data" array into FaceingElement objects, kept in server order in faceArr.
 * getJSONArray throws when "data" is missing, and each entry must be a JSON object for the cast to
 * succeed.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.FaceingElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceingListResponse extends JsonResponse {

	public ArrayList<FaceingElement> faceArr = new ArrayList<FaceingElement>();
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				FaceingElement el = new FaceingElement();
				el.parseJson(obj);
				faceArr.add(el);
			}
		}
	}

}
