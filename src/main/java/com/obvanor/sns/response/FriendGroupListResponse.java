/*
 * Fills groupArr with one FriendGroupElement per object in the "data" array, each parsed by its
 * own parseJson, in array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.FriendGroupElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupListResponse extends JsonResponse
{
	public ArrayList<FriendGroupElement> groupArr=new ArrayList<FriendGroupElement>();
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONArray JsonArr=jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				// A non-object element fails this cast, and parseBody then sets status -1 with the
				// earlier groups already added.
				JSONObject obj=(JSONObject) JsonArr.get(i);
				FriendGroupElement el=new FriendGroupElement();
				el.parseJson(obj);
				this.groupArr.add(el);
			}
		}
	}

}
