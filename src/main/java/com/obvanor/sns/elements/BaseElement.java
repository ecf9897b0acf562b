package com.obvanor.sns.elements;

import org.json.JSONObject;

/**
 * Each subclass fills its public fields from the given JSON object.
 */
public abstract class BaseElement {
	/**
	 * 解析的JSON对象
	 * @param jsonObj
	 * @throws Exception
	 */
	public abstract void parseJson(JSONObject jsonObj)throws Exception;
	
}
