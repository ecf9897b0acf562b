/*
 * Collects NatureQuestionElement items from the "data" array into mArr, each filled by its
 * parseJson, keeping array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.NatureQuestionElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NatrueQuestionResponse extends JsonResponse
{
	public ArrayList<NatureQuestionElement> mArr=new ArrayList<NatureQuestionElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// optJSONArray gives null for a missing or non-array "data", so the list stays empty
		// instead of the status becoming -1.
		JSONArray JsonArr=jsonObj.optJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj=(JSONObject) JsonArr.get(i);
				NatureQuestionElement el=new NatureQuestionElement();
				el.parseJson(obj);
				this.mArr.add(el);
			}
		}
	}

}
