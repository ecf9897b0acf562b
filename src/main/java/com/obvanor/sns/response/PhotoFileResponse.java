/*
 * Gathers PhotoBElement items from the "data" array into photoArr, each filled by its own
 * parseJson, in array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.PhotoBElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoFileResponse extends JsonResponse
{
	public ArrayList<PhotoBElement> photoArr=new ArrayList<PhotoBElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// A missing or non-array "data" yields an empty photoArr, not a parse failure.
		JSONArray JsonArr=jsonObj.optJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj=(JSONObject) JsonArr.get(i);
				PhotoBElement el=new PhotoBElement();
				el.parseJson(obj);
				this.photoArr.add(el);
			}
		}
	}

}
