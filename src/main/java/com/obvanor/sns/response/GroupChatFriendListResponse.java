/*
 * Builds groupChatUserArr from the "data" array, filling each FriendElement through
 * parseJsonToGroup rather than parseJson, in array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.FriendElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChatFriendListResponse extends JsonResponse
{
	public ArrayList<FriendElement> groupChatUserArr=new ArrayList<FriendElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// A missing or non-array "data" makes getJSONArray throw, which parseBody turns into
		// status -1.
		JSONArray JsonArr=jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj=(JSONObject) JsonArr.get(i);
				FriendElement el=new FriendElement();
				el.parseJsonToGroup(obj);
				this.groupChatUserArr.add(el);
			}
		}
	}

}
