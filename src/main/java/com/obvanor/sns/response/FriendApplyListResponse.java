/*
 * Collects each object of the "data" array into applyArr as a FriendApplyElement filled by its own
 * parseJson, keeping array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.FriendApplyElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendApplyListResponse extends JsonResponse
{
	public ArrayList<FriendApplyElement> applyArr=new ArrayList<FriendApplyElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// getJSONArray throws when "data" is missing or not an array, and parseBody turns that
		// into status -1.
		JSONArray JsonArr=jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj=(JSONObject) JsonArr.get(i);
				FriendApplyElement el=new FriendApplyElement();
				el.parseJson(obj);
				this.applyArr.add(el);
			}
		}
	}

}
