/*
 * Maps one points-history record from JSON onto string fields, one key per field, with an empty
 * string for any missing key.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

//积分详情
public class ScoreDetailElement extends BaseElement{
	public String endRow;
	public String pointsType;
	public String id;
	public String inputDate;
	public String userId;
	public String status;
	public String startRow;
	public String pageSize;//明细分页大小
	public String pointsNumber;
	public String behaviorName;
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		endRow = jsonObj.optString("endRow","");
		pointsType = jsonObj.optString("pointsType","");
		id = jsonObj.optString("id","");
		inputDate = jsonObj.optString("inputDate","");
		status = jsonObj.optString("status","");
		// No fallback is given here, but optString still returns an empty string when the key is
		// absent, the same as the other fields.
		startRow = jsonObj.optString("startRow");
		userId = jsonObj.optString("userId");
		pageSize = jsonObj.optString("pageSize","");
		pointsNumber = jsonObj.optString("pointsNumber","");
		behaviorName =jsonObj.optString("behaviorName","");
	}
}
