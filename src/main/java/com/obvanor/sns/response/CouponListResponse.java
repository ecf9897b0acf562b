/*
 * Reads coupons from either of two reply shapes and fills couponArr in array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.CouponElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListResponse extends JsonResponse {
	public ArrayList<CouponElement> couponArr = new ArrayList<CouponElement>();
	public String userPoints = "0";
	public String todayPoints = "0";
	public String totalPoints = "0";
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		JSONArray JsonArr = jsonObj.optJSONArray("data");
		// Without a top-level "data" array, the point totals come from the top level and the
		// coupons from "coupons"; optString turns absent totals into empty strings. When "data"
		// exists, the totals keep their "0" defaults.
		if (JsonArr==null) {
			userPoints = jsonObj.optString("userPoints");
			todayPoints = jsonObj.optString("todayPoints");
			totalPoints = jsonObj.optString("totalPoints");
			JsonArr = jsonObj.optJSONArray("coupons");
			if (JsonArr==null) {
				// When neither array is present, the method returns with an empty list.
				return ;
			}
		}

		for (int i = 0; i < JsonArr.length(); i++) {
			JSONObject obj = (JSONObject) JsonArr.get(i);
			CouponElement el = new CouponElement();
			el.parseJson(obj);
			couponArr.add(el);
		}
	}
	
}
