/*
 * Parses one photo record, including its ids and paging numbers, from JSON into public String
 * fields. toString prints a short summary of the owner, the preview URL and the type.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class PhotoElement extends BaseElement {
	public String endRow;
	public String pageSize;
	/**
	 * The upload month (yyyy-MM) the album groups its photos by.
	 */
	public String date="";
	public String photoId;
	public String photoUrl;
	public String photoPreviewUrl;
	public String userId;
	public String status;
	public String uploadDate;
	public String photoType;
//	{"photoUrl":"mobile.0001.jpg",
//		"photoPreviewUrl":"mobile.0001.jpg",
//		"photoId":1,"photoType":1}
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		this.endRow = jsonObj.optString("endRow");
		// startRow is declared further down the class, which Java allows; its assignment still
		// runs here.
		this.startRow = jsonObj.optString("startRow");
		this.photoId = jsonObj.optString("photoId");
		this.photoUrl = jsonObj.optString("photoUrl");
		this.photoPreviewUrl = jsonObj.optString("photoPreviewUrl");
		this.userId = jsonObj.optString("userId");
		this.status = jsonObj.optString("status");
		this.uploadDate = jsonObj.optString("uploadDate");
		// Overwrites the preset "" of date with the JSON value, so the initializer only matters
		// before parsing. The value is not derived from uploadDate here.
		this.date = jsonObj.optString("date");
		this.photoType = jsonObj.optString("photoType");
		this.pageSize = jsonObj.optString("pageSize");
	}

	public String startRow;
	@Override
	public String toString() {
		// For userId "7", preview "p.jpg" and type "1", this gives "7 p.jpg 1".
		return userId+" "+this.photoPreviewUrl+ " "+photoType;
	}

}
