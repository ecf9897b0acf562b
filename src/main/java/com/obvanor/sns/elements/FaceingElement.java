/*
 * Holds one record parsed from server JSON as strings, alongside a Timer that parseJson never
 * sets.
 */
package com.obvanor.sns.elements;

import java.util.Timer;

import org.json.JSONObject;

public class FaceingElement extends BaseElement {
    public String endRow; 
    public String createTime;
    public String status;
    public String startRow;
    public String pageSize;
    public String phizPhoto;
    public String phizName;
    public String phizId;
    public String keepTime;
	
	public Timer timer;
	
	public void parseJson(JSONObject jsonObj) throws Exception {
		endRow = jsonObj.optString("endRow");
		createTime = jsonObj.optString("createTime");
		status = jsonObj.optString("status");
		startRow = jsonObj.optString("startRow");
		pageSize = jsonObj.optString("pageSize");
		phizPhoto = jsonObj.optString("phizPhoto");
		// Unlike the other keys, phizName uses getString, so a missing key throws JSONException
		// and leaves the later fields unset.
		phizName = jsonObj.getString("phizName");
		phizId = jsonObj.optString("phizId");
		keepTime = jsonObj.optString("keepTime");
	}

}
