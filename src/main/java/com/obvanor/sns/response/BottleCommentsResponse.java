/*
 * Parses the "data" array of a bottle comment reply into BottleCommentsElement objects, logging
 * each raw entry under tag devlog and printing each parsed element with its index. getJSONArray
 * throws when "data" is absent.
 */
package com.obvanor.sns.response;

import android.util.Log;

import com.obvanor.sns.elements.BottleCommentsElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottleCommentsResponse extends JsonResponse {

	public ArrayList<BottleCommentsElement> dataArr = new ArrayList<BottleCommentsElement>();
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.getJSONArray("data");
		if (JsonArr != null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				BottleCommentsElement el = new BottleCommentsElement();
				Log.i("devlog",obj.toString());
				el.parseJson(obj);
				System.out.println("[" + i + "] " + el.toString());
				dataArr.add(el);
			}
		}
	}

}
