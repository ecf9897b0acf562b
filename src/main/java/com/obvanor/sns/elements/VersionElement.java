/*
 * Reads an app upgrade record from JSON, mapping server keys such as upgradeType and upgradeUrl
 * onto shorter field names; an absent string key leaves its field null.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

public class VersionElement extends BaseElement {
	/**
	* id
	 */
	public String id;
	/**
	 * 客户端类型
	 */
	public String clienttype;
	/**
	 * 应用名称
	 */
	public String appname;
	/**
	 * 版本描述
	 */
	public String descrip;
	/**
	 * 应用id
	 */
	public String appid;
	/**
	 * 是否强制
	 */
	public String force;
	/**
	 * 版本名称
	 */
	public String vername;
	/**
	 * 更新地址
	 */
	public String url;
	/**
	 * 包名
	 */
	public String packname;
	
	/**
	 * 版本号
	 */
	public int vercode; 
	
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		id = jsonObj.optString("id", null);
        clienttype = jsonObj.optString("clientSystem", null);
        appname = jsonObj.optString("appName", null);
        descrip = jsonObj.optString("upgradeDesc", null);
        appid = jsonObj.optString("appID", null);
        force = jsonObj.optString("upgradeType", null);
        vername = jsonObj.optString("versionName", null);
        url = jsonObj.optString("upgradeUrl", null);
        packname = jsonObj.optString("packname", null);
        // A missing clientVersion defaults to "0", giving vercode 0; a non-numeric value makes
        // parseInt throw NumberFormatException out of parseJson.
        String code = jsonObj.optString("clientVersion", "0");
        vercode = Integer.parseInt(code);
	}
}
