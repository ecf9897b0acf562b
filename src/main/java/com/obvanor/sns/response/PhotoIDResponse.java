/*
 * Parses the "data" array into PhotoElement items in arr, then reads the points string that sits
 * beside "data" in the same envelope.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.PhotoElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoIDResponse extends JsonResponse
{
	public ArrayList<PhotoElement> arr=new ArrayList<PhotoElement>();
	public String points="";
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONArray JsonArr=jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj=(JSONObject) JsonArr.get(i);
				PhotoElement el=new PhotoElement();
				el.parseJson(obj);
				this.arr.add(el);
			}
			// Reached only when every entry parsed; it is "" when points is absent.
			this.points=jsonObj.optString("points");
		}
	}

}
