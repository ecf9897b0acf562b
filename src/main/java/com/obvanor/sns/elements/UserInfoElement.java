/*
 * Holds a short user profile parsed from JSON; the signature field comes from the "userMood" key
 * and the avatar from "headImg".
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class UserInfoElement extends BaseElement {
	public String mUserId;
	public String mUserNickName;
	public String mUserImg;
	public String mUserSex;
	public String mUserSignature;
	
	public UserInfoElement() {
		super();
	}
	/**
	 * Fills only nickname and signature, for callers that have no JSON; the other fields stay
	 * null.
	 */
	public UserInfoElement(String nickName, String signature) {
		super();
		mUserNickName = nickName;
		mUserSignature = signature;
	}

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		mUserId = jsonObj.optString("userId");
		mUserNickName = jsonObj.optString("nickName");
		mUserImg = jsonObj.optString("headImg");
		mUserSex = jsonObj.optString("userSex");
		mUserSignature = jsonObj.optString("userMood");
	}
	
}
