/*
 * Maps each object in the "data" array to a MyBottleElement with fastjson by re-serialising the
 * org.json object and binding its fields, then collects them in dataArr.
 */
package com.obvanor.sns.response;

import com.alibaba.fastjson.JSON;
import com.obvanor.sns.elements.MyBottleElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBottleResponse extends JsonResponse
{
	public ArrayList<MyBottleElement> dataArr=new ArrayList<MyBottleElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// getJSONArray throws if "data" is not an array, ending in status -1.
		JSONArray JsonArr=jsonObj.getJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj=(JSONObject) JsonArr.get(i);
				MyBottleElement el= JSON.parseObject(obj.toString(), MyBottleElement.class);
				this.dataArr.add(el);
			}
		}
	}

}
