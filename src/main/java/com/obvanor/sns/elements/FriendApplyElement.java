/*
 * Maps one friend-request JSON object onto the mApply fields, renaming keys such as requestId to
 * mApplyId and reqHeadImg to mApplyUserImg.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class FriendApplyElement extends BaseElement {
	public String mApplyId;// 申请id
	public String mApplyUserId;// 申请方用户id
	public String mApplyUserImg;// 申请方用户头像
	public String mApplyUserNickName;// 申请方用户昵称
	public String mApplyMsg;// 申请消息
	public String mApplyStatus = "-1";// 申请状态
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		mApplyId = jsonObj.optString("requestId");
		mApplyUserId = jsonObj.optString("requestUserId");
		mApplyUserImg = jsonObj.optString("reqHeadImg");
		mApplyUserNickName = jsonObj.optString("reqNickName");
		mApplyMsg = jsonObj.optString("requestMsg");
		// Replaces the "-1" default; an absent status key yields an empty string, not "-1".
		mApplyStatus = jsonObj.optString("status");
	}
}
