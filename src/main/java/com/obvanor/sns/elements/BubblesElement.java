/*
 * Holds one bubble message parsed from JSON.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class BubblesElement extends BaseElement {
	/** 消息Id */
	public String mBubbleId;
	/** 消息内容 */
	public String mBubbleContent;
	/** 用户id */
	public String mBubbleUserId;
	public String mBubbleUserImg;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// JSON keys differ from field names: bubbleId goes to mBubbleId, userId to mBubbleUserId
		// and headImg to mBubbleUserImg, and any missing key becomes an empty string.
		this.mBubbleId = jsonObj.optString("bubbleId");
		this.mBubbleUserId = jsonObj.optString("userId");
		this.mBubbleUserImg = jsonObj.optString("headImg");
		this.mBubbleContent = jsonObj.optString("bubbleContent");
	}

}
