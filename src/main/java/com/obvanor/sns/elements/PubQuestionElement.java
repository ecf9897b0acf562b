/*
 * Parses a public question from JSON into String fields. These hold its id, scene, type, priority
 * and text, the yes and no answer texts, a response and a weight at three levels for each answer,
 * plus status, dates and a count of users who answered. Every key falls back to "", so no field is
 * null after parsing.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class PubQuestionElement extends BaseElement {

	public String questId;
	public String questSceneId;
	public String questType;
	public String priority;
	public String questContent;
	public String answerYes;
	public String answerNo;
	public String answerYesResp;
	/**
	 * Each weight is kept as text, so a caller doing arithmetic must parse it. A missing weight
	 * arrives as "", which Integer.parseInt rejects with NumberFormatException.
	 */
	public String answerYesRespWeight;
	public String answerYesVeryResp;
	public String answerYesVeryRespWeight;
	public String answerYesSuperResp;
	public String answerYesSuperRespWeight;
	public String answerNoResp;
	public String answerNoRespWeight;
	public String answerNoVeryResp;
	public String answerNoVeryRespWeight;
	public String answerNoSuperResp;
	public String answerNoSuperRespWeight;
	public String status;
	public String createTime;
	public String startDate;
	public String endDate;
	/**
	 * answerUserNum is text as well, so both "0" and "" need handling when it is shown or
	 * compared.
	 */
	public String answerUserNum;
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		this.questId = jsonObj.optString("questId", "");
		this.questSceneId = jsonObj.optString("questSceneId", "");
		this.questType = jsonObj.optString("questType", "");
		this.priority = jsonObj.optString("priority", "");
		this.questContent = jsonObj.optString("questContent", "");
		this.answerYes = jsonObj.optString("answerYes", "");
		this.answerNo = jsonObj.optString("answerNo", "");
		this.answerYesResp = jsonObj.optString("answerYesResp", "");
		this.answerYesRespWeight = jsonObj.optString("answerYesRespWeight", "");
		this.answerYesVeryResp = jsonObj.optString("answerYesVeryResp", "");
		this.answerYesVeryRespWeight = jsonObj.optString("answerYesVeryRespWeight", "");
		this.answerYesSuperResp = jsonObj.optString("answerYesSuperResp", "");
		this.answerYesSuperRespWeight = jsonObj.optString("answerYesSuperRespWeight", "");
		this.answerNoResp = jsonObj.optString("answerNoResp", "");
		this.answerNoRespWeight = jsonObj.optString("answerNoRespWeight", "");
		this.answerNoVeryResp = jsonObj.optString("answerNoVeryResp", "");
		this.answerNoVeryRespWeight = jsonObj.optString("answerNoVeryRespWeight", "");
		this.answerNoSuperResp = jsonObj.optString("answerNoSuperResp", "");
		this.answerNoSuperRespWeight = jsonObj.optString("answerNoSuperRespWeight", "");
		// status, the dates and createTime pass through unchanged, and no ordering of startDate
		// and endDate is checked here.
		this.status = jsonObj.optString("status", "");
		this.createTime = jsonObj.optString("createTime", "");
		this.startDate = jsonObj.optString("startDate", "");
		this.endDate = jsonObj.optString("endDate", "");
		this.answerUserNum = jsonObj.optString("answerUserNum", "");
	}

}
