/*
 * Parses each object in the "data" array into a GroupChatElement via its parseJson and appends it
 * to groupChatArr in order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.GroupChatElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChatListResponse extends JsonResponse
{
	public ArrayList<GroupChatElement> groupChatArr=new ArrayList<GroupChatElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		JSONArray JsonArr=jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				// A non-object entry throws here, and parseBody then sets status -1 with the
				// earlier entries kept.
				JSONObject obj=(JSONObject) JsonArr.get(i);
				GroupChatElement el=new GroupChatElement();
				el.parseJson(obj);
				this.groupChatArr.add(el);
			}
		}
	}

}
