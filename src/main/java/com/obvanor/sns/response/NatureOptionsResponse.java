/*
 * Fills mArr with a NatureOptionsElement for each object of the "data" array, parsed by its own
 * parseJson.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.NatureOptionsElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NatureOptionsResponse extends JsonResponse
{
	public ArrayList<NatureOptionsElement> mArr=new ArrayList<NatureOptionsElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// Unlike optJSONArray, getJSONArray throws on a missing or non-array "data", which
		// parseBody turns into status -1.
		JSONArray JsonArr=jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj=(JSONObject) JsonArr.get(i);
				NatureOptionsElement el=new NatureOptionsElement();
				el.parseJson(obj);
				this.mArr.add(el);
			}
		}
	}

}
