/*
 * Comment-notification record that can be passed as a Serializable. parseJson fills thirteen
 * string fields from keys of the same names.
 */
package com.obvanor.sns.elements;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Before parsing, every field starts as an empty string except replyToNickName, which starts as
 * null.
 */
public class CommentNotifyElement extends BaseElement implements Serializable{

	
	/** 
	 * 动态id
	 */
	public String dynamicId = "";
	
	/**
	 * 昵称
	 */
	public String nickName = "";
	
	/**
	 * 头像
	 */
	public String headImgPreview = "";
	
	/**
	 * 评论内容
	 */
	public String commentContent = "";
	
	
	/**
	 * 类型
	 */
	public String type = "";
	
	/***
	 * 时间
	 */
	public String date = "";
	
	/**
	 * 用户id
	 */
	public String userId = "";
	
	
	/**
	 * 点数
	 */
	public String pointsNum = "";
	
	/**
	 * 单位
	 */
	public String unit = "";
	
	/**
	 * 动态内容
	 */
	public String dynamicContent = "";
	
	/**
	 * 动态图片
	 */
	public String dynamicPic = "";
	
	/**
	 * 动态类型
	 */
	public String dynamicType = "";
	
	/**
	 * 被回复用户的昵称
	 */
	public String replyToNickName;

	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// optString overwrites every field, so any key missing from the JSON becomes an empty
		// string, including replyToNickName.
		dynamicId = jsonObj.optString("dynamicId");
		nickName = jsonObj.optString("nickName");
		headImgPreview = jsonObj.optString("headImgPreview");
		commentContent = jsonObj.optString("commentContent");
		type = jsonObj.optString("type");
		date = jsonObj.optString("date");
		userId = jsonObj.optString("userId");
		pointsNum = jsonObj.optString("pointsNum");
		unit = jsonObj.optString("unit");
		dynamicContent = jsonObj.optString("dynamicContent");
		dynamicPic = jsonObj.optString("dynamicPic");
		dynamicType = jsonObj.optString("dynamicType");
		replyToNickName = jsonObj.optString("replyToNickName");
	}
	
	
}
