/*
 * Holds one reply to a bottle, read from a JSON object. parseJson copies eleven string keys into
 * the public fields of the same names, so a renamed field or key has to be changed on both sides.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class BottleCommentsElement extends BaseElement {

	public String buttleId;
	public String replyId;
	public String replyContent;
	public String buttleUserNickName;
	public String replyNickName;
	public String buttleUserHeadImgPreview;
	public String replyUserHeadImgPreview;
	public String buttleUserId;
	public String createDate;
	public String replyUserId;
	public String status;
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		
		// optString gives an empty string, not null, for a missing key, so every field holds a
		// string once parseJson has run.
		this.buttleId=jsonObj.optString("buttleId");
		this.replyId=jsonObj.optString("replyId");
		this.replyContent=jsonObj.optString("replyContent");
		
		this.buttleUserNickName=jsonObj.optString("buttleUserNickName");
		this.replyNickName=jsonObj.optString("replyNickName");
		
		this.buttleUserHeadImgPreview=jsonObj.optString("buttleUserHeadImgPreview");
		this.replyUserHeadImgPreview=jsonObj.optString("replyUserHeadImgPreview");
		
		this.buttleUserId=jsonObj.optString("buttleUserId");
		this.createDate=jsonObj.optString("createDate");
		this.replyUserId=jsonObj.optString("replyUserId");
		
		this.status=jsonObj.optString("status");
		
	}

}
