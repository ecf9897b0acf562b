/*
 * Parses a personal question from JSON into eight public String fields. Each field is read with ""
 * as the fallback, so a missing key leaves it empty rather than null.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class PerQuestionElement extends BaseElement {

	public String persQuestContent;
	public String createUserId;
	public String createUserNickName;
	public String createUserAnswer;
	public String createTime;
	public String persQuestId;
	public String answerYes;
	public String answerNo;
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		// Numeric JSON values arrive as their text, so a persQuestId of 12 becomes "12".
		this.persQuestContent = jsonObj.optString("persQuestContent", "");
		this.createUserId = jsonObj.optString("createUserId", "");
		this.createUserNickName = jsonObj.optString("createUserNickName", "");
		this.createUserAnswer = jsonObj.optString("createUserAnswer", "");
		this.createTime = jsonObj.optString("createTime", "");
		this.persQuestId = jsonObj.optString("persQuestId", "");
		this.answerYes = jsonObj.optString("answerYes", "");
		this.answerNo = jsonObj.optString("answerNo", "");
	}

}
