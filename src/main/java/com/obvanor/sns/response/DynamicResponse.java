/*
 * Parses either a single dynamic or a list. Without a "data" array, the whole object fills
 * dynamic; otherwise each entry becomes a DynamicElement.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.DynamicElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicResponse extends JsonResponse {
	public ArrayList<DynamicElement> bubbleArr = new ArrayList<DynamicElement>();
	public DynamicElement		dynamic	= new DynamicElement();
	public String lastDynamicId;
	public int getSize = 0;
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray jsonArr = jsonObj.optJSONArray("data");
		JSONObject jsonobj = jsonObj;
		if(jsonArr == null){
			if (jsonobj != null) {
				dynamic.parseJson(jsonobj);
			}
		}else{
			// getSize and lastDynamicId follow the raw array, including entries hidden by unSee.
			// With three entries whose last one has unSee "yes", bubbleArr holds two, getSize is 3
			// and lastDynamicId is the third entry's id.
			getSize = jsonArr.length();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = (JSONObject) jsonArr.get(i);
				DynamicElement el = new DynamicElement();
				el.parseJson(obj);
				if(!el.unSee.equals("yes")){
					bubbleArr.add(el);
				}
				if (i==jsonArr.length()-1) {
					lastDynamicId = el.dynamicId;
				}
			}
		}
	}

}
