/*
 * Comment record built from JSON. parseJson copies twelve string keys, one per public field,
 * straight across with no conversion.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

/**
 * 评论实体
 * @Description 评论相关的实体信息
 */
public class CommentElement extends BaseElement {
	
	public String dynamicId;//动态Id
	public String commentContent;//评论内容
	public String commentUserId;//评论用户id
	public String commentNickName;//评论用户昵称
	public String replyToUserId;//回复用户id
	public String replyToNickName;//回复用户昵称
	public String commentId;//评论id
	public String commentTime;//评论时间
	public String commentHeadImg;//评论头像
	public String replyToHeadImg;//回复头像
	public String status;//评论状态
	public String type;//评论类型

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// Each key matches its field name exactly, and optString turns any missing key into an
		// empty string.
		this.dynamicId=jsonObj.optString("dynamicId");
		this.commentContent=jsonObj.optString("commentContent");
		this.commentUserId=jsonObj.optString("commentUserId");
		this.commentNickName=jsonObj.optString("commentNickName");
		this.replyToUserId=jsonObj.optString("replyToUserId");
		this.replyToNickName=jsonObj.optString("replyToNickName");
		this.commentId=jsonObj.optString("commentId");
		this.commentTime=jsonObj.optString("commentTime");
		this.commentHeadImg=jsonObj.optString("commentHeadImg");
		this.replyToHeadImg=jsonObj.optString("replyToHeadImg");
		this.status=jsonObj.optString("status");
		this.type=jsonObj.optString("type");
	}


}
