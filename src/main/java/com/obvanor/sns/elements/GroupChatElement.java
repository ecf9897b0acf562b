/*
 * Holds a chat group's id, name, image and member count, either passed to a constructor or read
 * from server JSON.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

/**
 * 类描述 : 群组实体类 
 */
public class GroupChatElement extends BaseElement {
	
	public String groupId;// 群组id
	public String groupName;// 群名称
	public String groupImg;// 群图像
	public String count;//群人数汇总

	public GroupChatElement() {
		super();
	}

	public GroupChatElement(String groupId, String groupName, String groupImg) {
		super();
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupImg = groupImg;
	}
	
	public GroupChatElement(String groupId, String groupName, String groupImg,
			String count) {
		super();
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupImg = groupImg;
		this.count = count;
	}


	@Override
    public void parseJson(JSONObject jsonObj) throws Exception {
		// JSON keys groupHeadImg and groupCount feed groupImg and count; any absent key becomes an
		// empty string, and count stays text rather than a number.
		groupId = jsonObj.optString("groupId");
		groupImg = jsonObj.optString("groupHeadImg");
		groupName = jsonObj.optString("groupName");
		count = jsonObj.optString("groupCount");
	}

	
}
