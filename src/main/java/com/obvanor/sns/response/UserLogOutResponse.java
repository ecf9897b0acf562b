/*
 * The reply body is ignored; parsing leaves no state behind.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class UserLogOutResponse extends JsonResponse {

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
    }
}
