/*
 * Parses one test question from JSON. Its scalar fields become public Strings, and each entry of
 * the optionList array is parsed into a NatureOptionsElement and appended to list.
 */
package com.obvanor.sns.elements;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NatureQuestionElement extends BaseElement {

	public String createTime;
	public String testId;
	public String createUserId;
	public String testTitle;
	public String testDesc;
	public String testSex;
	public String pageSize;
	public String startRow;
	public String endRow;
	/**
	 * Initialised here so that list is empty, not null, when the JSON has no optionList.
	 */
	public List<NatureOptionsElement> list = new ArrayList<NatureOptionsElement>();
    public String random;
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		this.createTime = jsonObj.optString("createTime");
		this.testId = jsonObj.optString("testId");
		this.createUserId = jsonObj.optString("createUserId");
		this.testTitle = jsonObj.optString("testTitle");
		this.testDesc = jsonObj.optString("testDesc");
		this.testSex = jsonObj.optString("testSex");
		this.pageSize = jsonObj.optString("pageSize");
		this.startRow = jsonObj.optString("startRow");
		this.endRow = jsonObj.optString("endRow");

		JSONArray array = jsonObj.optJSONArray("optionList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Each array entry must be a JSON object; anything else makes the cast throw,
				// leaving the options parsed so far in list. Entries are appended to whatever list
				// already holds.
				JSONObject obj = (JSONObject) array.get(i);
				NatureOptionsElement el = new NatureOptionsElement();
				el.parseJson(obj);
				list.add(el);
			}

		}

	}

}
