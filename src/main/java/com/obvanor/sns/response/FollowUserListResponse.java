/*
 * Turns the "data" array into FriendElement objects in friendArr, which UpdateService writes to
 * SqLiteFriendsObject for command ids 4110 and 4200. A missing "data" makes getJSONArray throw.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.FriendElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowUserListResponse extends JsonResponse {

	public ArrayList<FriendElement> friendArr = new ArrayList<FriendElement>();
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				FriendElement el = new FriendElement();
				el.parseJson(obj);
				friendArr.add(el);
			}
		}
	}

}
