/*
 * Maps the "data" array into CloudEventElement objects with fastjson, replacing the initial empty
 * list. A missing "data" makes getJSONArray throw, and the empty list stays in place.
 */
package com.obvanor.sns.response;

import com.alibaba.fastjson.JSON;
import com.obvanor.sns.elements.CloudEventElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudEventResponse extends JsonResponse {
	public ArrayList<CloudEventElement> datas = new ArrayList<CloudEventElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.getJSONArray("data");
		datas = (ArrayList<CloudEventElement>) JSON.parseArray(JsonArr.toString(), CloudEventElement.class);
	}
}
