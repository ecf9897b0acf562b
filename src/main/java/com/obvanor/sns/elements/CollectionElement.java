/*
 * Saved-item record parsed from JSON. parseJson fills the string fields from keys of the same
 * names, then passes the nested userVo object to the UserElement that the constructor created.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

/**
 * 收藏的信息 类型 收藏类型 和具体实体
 */
public class CollectionElement extends BaseElement {
	public String collectionId;// 收藏的id
	public String collectionType;// 收藏的类型
	public String collectionContent;// 收藏的内容
	public String colleCotentPreview;// 收藏内容预览
	public String collectionDynamicId;// 收藏的动态
	public String status;// 收藏的状态
	public String collectionTime;// 收藏时间
	public String collectUserId;// 创建收藏的用户
	public String collectedUserId;// 被收藏的用户id
	public UserElement createUser;// 创建收藏的用户

	public String endRow;
	public String startRow;
	public JSONObject userObject;

	/**
	 * createUser is made here so parseJson can fill it in place.
	 */
	public CollectionElement() {
		createUser = new UserElement();
	}

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		this.collectionId = jsonObj.optString("collectionId");
		this.collectionType = jsonObj.optString("collectionType");
		this.collectionContent = jsonObj.optString("collectionContent");
		this.colleCotentPreview = jsonObj.optString("colleCotentPreview");
		this.collectionDynamicId = jsonObj.optString("collectionDynamicId");
		this.status = jsonObj.optString("status");
		this.collectionTime = jsonObj.optString("collectionTime");
		this.collectUserId = jsonObj.optString("collectUserId");
		this.collectedUserId = jsonObj.optString("collectedUserId");

		this.endRow = jsonObj.optString("endRow");
		this.startRow = jsonObj.optString("startRow");

		// optJSONObject returns null when userVo is absent or not an object, and that value is
		// still passed on to createUser.parseJson.
		this.userObject = jsonObj.optJSONObject("userVo");

		this.createUser.parseJson(userObject);
	}

	@Override
	public String toString() {
		// Joins five fields with no separator. For example, id "7", type "2", content "ab", time
		// "t" and user "9" give "72abt9".
		return "" + this.collectionId + this.collectionType + this.collectionContent + this.collectionTime
				+ this.collectUserId;
	}

}
