/*
 * Parses the "data" array into CouponElement objects, kept in server order in mCouponArr.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.CouponElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponResponse extends JsonResponse {
	public ArrayList<CouponElement> mCouponArr = new ArrayList<CouponElement>();
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		// A null object leaves mCouponArr empty. A non-null object without "data" makes
		// getJSONArray throw.
		if (jsonObj==null) {
			return;
		}
		JSONArray JsonArr = jsonObj.getJSONArray("data");
		if (JsonArr != null) {
			for (int i = 0; i < JsonArr.length(); i++) {
				JSONObject obj = (JSONObject) JsonArr.get(i);
				CouponElement el = new CouponElement();
				el.parseJson(obj);
				mCouponArr.add(el);
			}
		}
	}

}
