/*
 * Reads a task's id, code and order from JSON as strings; a null object leaves all three fields
 * untouched.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class TaskElement extends BaseElement {
	public String taskId;
	public String taskOrder;
	public String taskCode;
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		if (jsonObj != null) {
			taskId = jsonObj.optString("taskId");
			taskCode = jsonObj.optString("taskCode");
			taskOrder = jsonObj.optString("taskOrder");
		}
	}
	
}
