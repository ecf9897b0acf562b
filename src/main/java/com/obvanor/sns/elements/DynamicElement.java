/*
 * Holds one feed post built from a server JSON object. parseJson copies the post's scalar fields,
 * its nested author, its inline comment list and up to nine picture addresses into public fields
 * that other code reads directly. Every string comes from optString, so an absent key becomes an
 * empty string rather than null. Each parse rebuilds the comment and picture lists from scratch,
 * so one instance can be refilled with fresh JSON. createUser is overwritten only when the JSON
 * carries an author object.
 */
package com.obvanor.sns.elements;

import com.bravobex.studio.utils.StringTools;
import com.obvanor.sns.ui.adapter.CircleCommentAdapter;
import com.obvanor.sns.ui.adapter.CirclePicAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicElement extends BaseElement implements Serializable {
	
	public UserElement createUser = new UserElement();
	/**
	 * Raw JSON and adapters are transient, so a serialized copy keeps only the parsed fields and
	 * lists, and these come back as null after deserialization.
	 */
	public transient JSONObject userObject;
	public transient JSONArray commentJson;
	public String fromWhere,homePic;
	public List<CommentElement> commentList = new ArrayList<CommentElement>();
	public transient CircleCommentAdapter cadapter;
	public transient CirclePicAdapter padapter;
	public String dynamicId,bubbleType;
	public String dynamicContent,latitude,longitude,clickCount,status,userId,createTime,locationDesc,mediaUrl;
	public String picUrl1,picUrl2,picUrl3,picUrl4,picUrl5,picUrl6,picUrl7,picUrl8,picUrl9;
	/**
	 * Full-size addresses in picUrl1..picUrl9 order, with rejected slots skipped; index i here
	 * pairs with index i in picPreviewUrls.
	 */
	public List<String> picUrls = new ArrayList<String>();
	public List<String> picPreviewUrls = new ArrayList<String>();
	/** 隐私设置 */
	public String isPrivate;
	public String unSee;
	/** 点赞数 */
	public String praiseCount;
	/** 踩 */
	public String unlikeCount;
	/** 评论数 */
	public String commentCount;
	
	public String praisePoint;
	
	/** 话题动态字段 */
	public String sceneTopic;
	public String sceneIds;
	/** 是否匿名 */
	public String isAnonymous;
	
	/** 评论 */
	public String commentId,commentContent,commentUserId,commentNickName,replyToUserId,replyToNickName,commentTime;
	public String dynamicType;
	
	@Override
    public void parseJson(JSONObject jsonObj) throws Exception {
		dynamicId = jsonObj.optString("dynamicId");
		dynamicContent = jsonObj.optString("dynamicContent");
		praiseCount = jsonObj.optString("praiseCount");
		unlikeCount = jsonObj.optString("unlikeCount");
		clickCount = jsonObj.optString("clickCount");
		longitude = jsonObj.optString("longitude");
		latitude = jsonObj.optString("latitude");
		locationDesc = jsonObj.optString("locationDesc");
		status = jsonObj.optString("status");
		bubbleType = jsonObj.optString("bubbleType");
		userId = jsonObj.optString("userId");
		createTime = jsonObj.optString("createTime");
		userObject = jsonObj.optJSONObject("createUser");
		/**评论*/
		commentJson = jsonObj.optJSONArray("commentList");
		commentId = jsonObj.optString("commentId");
		commentContent = jsonObj.optString("commentContent");
		commentUserId = jsonObj.optString("commentUserId");
		commentNickName = jsonObj.optString("commentNickName");
		replyToUserId = jsonObj.optString("replyToUserId");
		replyToNickName = jsonObj.optString("replyToNickName");
		commentTime = jsonObj.optString("commentTime");
		dynamicType = jsonObj.optString("dynamicType");
		praisePoint = jsonObj.optString("praisePoint");
		isPrivate = jsonObj.optString("isPrivate");
		/** 话题动态字段 */
		sceneTopic = jsonObj.optString("sceneTopic");
		sceneIds = jsonObj.optString("sceneIds");
		fromWhere = jsonObj.optString("fromWhere");
		isAnonymous = jsonObj.optString("isAnonymous");
		unSee = jsonObj.optString("unSee");
		commentCount = jsonObj.optString("commentCount");
		/** 封装用户对象 */
		if(userObject != null) {
			// With no createUser object, the previous author values stay as they were.
			createUser.parseJson(userObject);
		}
		/** 封装评论对象 */
		commentList.clear();
		// commentList was emptied just above, so a missing or empty commentList array leaves it
		// empty; getJSONObject throws if an entry is not an object, which stops the parse
		// part-way.
		if(commentJson != null && commentJson.length() > 0) {
			for(int j=0;j<commentJson.length();j++) {
				JSONObject obj2 = commentJson.getJSONObject(j);
				CommentElement cel = new CommentElement();
				cel.parseJson(obj2);
				commentList.add(cel);
			}
		}
		// Both picture lists are cleared together so their indexes stay paired.
		picUrls.clear();
		picPreviewUrls.clear();
		
		picUrl1 = jsonObj.optString("picUrl1");
		// A slot counts only when StringTools.isNull is false and it is not the text "null". The
		// full address drops every "_s", so "p/a_s.jpg" becomes "p/a.jpg", while the preview keeps
		// the original. With only picUrl1 and picUrl3 set, each list holds two entries.
		if(!StringTools.isNull(picUrl1) && !picUrl1.equals("null")) {
			picUrls.add(picUrl1.replace("_s", ""));
			picPreviewUrls.add(picUrl1);
		}
		picUrl2 = jsonObj.optString("picUrl2");
		if(!StringTools.isNull(picUrl2) && !picUrl2.equals("null")) {
			picUrls.add(picUrl2.replace("_s", ""));
			picPreviewUrls.add(picUrl2);
		}
		picUrl3 = jsonObj.optString("picUrl3");
		if(!StringTools.isNull(picUrl3) && !picUrl3.equals("null")) {
			picUrls.add(picUrl3.replace("_s", ""));
			picPreviewUrls.add(picUrl3);
		}
		picUrl4 = jsonObj.optString("picUrl4");
		if(!StringTools.isNull(picUrl4) && !picUrl4.equals("null")) {
			picUrls.add(picUrl4.replace("_s", ""));
			picPreviewUrls.add(picUrl4);
		}
		picUrl5 = jsonObj.optString("picUrl5");
		if(!StringTools.isNull(picUrl5) && !picUrl5.equals("null")) {
			picUrls.add(picUrl5.replace("_s", ""));
			picPreviewUrls.add(picUrl5);
		}
		picUrl6 = jsonObj.optString("picUrl6");
		if(!StringTools.isNull(picUrl6) && !picUrl6.equals("null")) {
			picUrls.add(picUrl6.replace("_s", ""));
			picPreviewUrls.add(picUrl6);
		}
		picUrl7 = jsonObj.optString("picUrl7");
		if(!StringTools.isNull(picUrl7) && !picUrl7.equals("null")) {
			picUrls.add(picUrl7.replace("_s", ""));
			picPreviewUrls.add(picUrl7);
		}
		picUrl8 = jsonObj.optString("picUrl8");
		if(!StringTools.isNull(picUrl8) && !picUrl8.equals("null")) {
			picUrls.add(picUrl8.replace("_s", ""));
			picPreviewUrls.add(picUrl8);
		}
		picUrl9 = jsonObj.optString("picUrl9");
		if(!StringTools.isNull(picUrl9) && !picUrl9.equals("null")) {
			picUrls.add(picUrl9.replace("_s", ""));
			picPreviewUrls.add(picUrl9);
		}
		mediaUrl = jsonObj.optString("mediaUrl");
    }
	
	@Override
    public String toString() {
		// Concatenates the fields with no separators, so the parts cannot be split apart again;
		// commentList adds its own list text at the end.
		return dynamicId+dynamicContent+praiseCount+clickCount+longitude+latitude+locationDesc+status+bubbleType+userId+createTime+commentList;
	}
}
