/*
 * Parses a public notice from JSON: its id, content, creator, create time, start and end times and
 * paging numbers. All of them are kept as Strings, with "" for any missing key.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class PubNoticeElement extends BaseElement {

	public String endRow; 
	public String startTime; 
	public String noticeContent; 
	public String createTime; 
	public String noticeId;
	public String startRow; 
	public String pageSize; 
	public String endTime; 
	public String createUserId;
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		
		// Times and paging values stay as text, and nothing here checks that startTime comes
		// before endTime or that the row values are numeric.
		this.endRow = jsonObj.optString("endRow", "");
		this.startTime = jsonObj.optString("startTime", "");
		this.noticeContent = jsonObj.optString("noticeContent", "");
		this.createTime = jsonObj.optString("createTime", "");
		this.noticeId = jsonObj.optString("noticeId", "");
		this.startRow = jsonObj.optString("startRow", "");
		this.pageSize = jsonObj.optString("pageSize", "");
		this.endTime = jsonObj.optString("endTime", "");
		this.createUserId = jsonObj.optString("createUserId", "");
	}

}
