/*
 * Holds one user configuration entry read from JSON: a name/value pair plus its owner id and
 * update time, each kept as text and empty when absent.
 */
package com.obvanor.sns.elements;

import org.json.JSONObject;

/**
 * 用户配置信息Element
  * @ClassName: UserConfigElement
 */
public class UserConfigElement extends BaseElement{
	public String lastUpdateDate;//更新时间
	public String userId;//用户ID
	public String configName;//配置名称
	public String configValue;//配置值
	@Override
	public void parseJson(JSONObject jsonObj) throws Exception {
		lastUpdateDate = jsonObj.optString("lastUpdateDate");
		userId = jsonObj.optString("userId");
		configName = jsonObj.optString("configName");
		configValue = jsonObj.optString("configValue");
	}
	
}
