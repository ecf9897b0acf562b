/*
 * Collects PubNoticeElement items from the "data" array into noticeArr in array order, each filled
 * by its own parseJson.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.PubNoticeElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PubNoticeResponse extends JsonResponse
{
	public ArrayList<PubNoticeElement> noticeArr=new ArrayList<PubNoticeElement>();
	
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception
	{
		// optJSONArray returns null for a missing or non-array "data", leaving noticeArr empty.
		JSONArray JsonArr=jsonObj.optJSONArray("data");
		if (JsonArr!=null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj=(JSONObject) JsonArr.get(i);
				PubNoticeElement el=new PubNoticeElement();
				el.parseJson(obj);
				this.noticeArr.add(el);
			}
		}
	}

}
