/*
 * Holds one record read from server JSON. parseJson copies each key of the same name into the
 * matching public field, and the getters and setters expose those same fields again, so either
 * access path sees the same values.
 */
package com.obvanor.sns.elements;

import java.io.Serializable;

import org.json.JSONObject;

public class MyBottleElement extends BaseElement implements Serializable {
	public String buttleId;
	public String buttleUserId;
	public String buttleContent;
	public String buttleLocation;
	public String createDate;
	public String replyUserId;
	public String nickName;
	public String userSex;
	public String status;
	public String phoneUniqueKey;
	public String headImgPreview;
	
	/**
	 * Every key uses optString, so a missing key yields an empty string and never throws; nothing
	 * here checks that buttleId or status are present or valid, and a second call overwrites every
	 * field.
	 */
	@Override
    public void parseJson(JSONObject jsonObj) throws Exception {
		buttleId = jsonObj.optString("buttleId");
		buttleUserId = jsonObj.optString("buttleUserId");
		buttleContent = jsonObj.optString("buttleContent");
		buttleLocation = jsonObj.optString("buttleLocation");
		createDate = jsonObj.optString("createDate");
		replyUserId = jsonObj.optString("replyUserId");
		userSex = jsonObj.optString("userSex");
		nickName = jsonObj.optString("nickName");
		status = jsonObj.optString("status");
		headImgPreview = jsonObj.optString("headImgPreview");
		phoneUniqueKey = jsonObj.optString("phoneUniqueKey");
	}

	/**
	 * Accessors do no conversion or checks; a value set through a setter is returned as is by its
	 * getter and is overwritten by the next parseJson.
	 */
	public String getButtleId() {
		return buttleId;
	}

	public void setButtleId(String buttleId) {
		this.buttleId = buttleId;
	}

	public String getButtleUserId() {
		return buttleUserId;
	}

	public void setButtleUserId(String buttleUserId) {
		this.buttleUserId = buttleUserId;
	}

	public String getButtleContent() {
		return buttleContent;
	}

	public void setButtleContent(String buttleContent) {
		this.buttleContent = buttleContent;
	}

	public String getButtleLocation() {
		return buttleLocation;
	}

	public void setButtleLocation(String buttleLocation) {
		this.buttleLocation = buttleLocation;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhoneUniqueKey() {
		return phoneUniqueKey;
	}

	public void setPhoneUniqueKey(String phoneUniqueKey) {
		this.phoneUniqueKey = phoneUniqueKey;
	}

	public String getHeadImgPreview() {
		return headImgPreview;
	}

	public void setHeadImgPreview(String headImgPreview) {
		this.headImgPreview = headImgPreview;
	}
	
	
	
}
