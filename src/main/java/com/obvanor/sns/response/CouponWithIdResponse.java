/*
 * Keeps only the "hisId" field as id, which is an empty string when the field is absent.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class CouponWithIdResponse extends JsonResponse {
	public String id;
	@Override
	public void parserJson(JSONObject jsonObj) throws Exception {
		id = jsonObj.optString("hisId");
	}

}
