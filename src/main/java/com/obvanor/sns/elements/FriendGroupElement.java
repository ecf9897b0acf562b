/*
 * Parses one friend group and turns each entry of its userList array into a FriendElement through
 * FriendElement.parseJson.
 */
package com.obvanor.sns.elements;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述 : 好友分组
 */
public class FriendGroupElement extends BaseElement {

	public String groupId;// 组id
	public String groupName;// 组名称
	public String groupImg;
	public ArrayList<FriendElement> friendArr = new ArrayList<FriendElement>();// 组内好友
	
	@Override
    public void parseJson(JSONObject jsonObj) throws Exception {
		groupId = jsonObj.optString("groupId");
		groupName = jsonObj.optString("groupName");
		// getJSONArray throws if userList is absent; friendArr is not cleared first, so parsing
		// twice appends the members again.
		JSONArray userJson = jsonObj.getJSONArray("userList");
		if(userJson!=null){
			for(int i=0;i<userJson.length();i++){
				JSONObject obj = (JSONObject) userJson.get(i);
				FriendElement el = new FriendElement();
				el.parseJson(obj);
				friendArr.add(el);
			}
		}
	}
	
}
