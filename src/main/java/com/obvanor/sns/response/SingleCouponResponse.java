/*
 * Treats the whole reply object as one coupon. A new CouponElement is created and parsed on every
 * call, replacing any earlier one.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.CouponElement;

import org.json.JSONObject;

public class SingleCouponResponse  extends JsonResponse {
    public CouponElement couponElement;
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
            couponElement = new CouponElement();
            couponElement.parseJson(jsonObj);
    }
}
