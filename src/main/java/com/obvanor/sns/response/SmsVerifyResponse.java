/*
 * Keeps the reply as raw JSON text in result, without reading any field.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class SmsVerifyResponse  extends JsonResponse {
    public String result ;
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        result = jsonObj.toString();
    }
}
