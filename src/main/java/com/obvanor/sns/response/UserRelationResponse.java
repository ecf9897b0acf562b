/*
 * Accepts the reply without reading any of its fields or storing anything.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class UserRelationResponse  extends JsonResponse {

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {

    }
}
