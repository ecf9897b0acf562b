/*
 * Builds dataArr from the "data" array, one PubQuestionElement per object, each filled by its
 * parseJson.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.PubQuestionElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PubQuestionResponse extends JsonResponse
{
	public ArrayList<PubQuestionElement> dataArr=new ArrayList<PubQuestionElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// getJSONArray throws when "data" is missing or not an array, so the reply ends with
		// status -1.
		JSONArray JsonArr=jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj=(JSONObject) JsonArr.get(i);
				PubQuestionElement el=new PubQuestionElement();
				el.parseJson(obj);
				this.dataArr.add(el);
			}
		}
	}

}
