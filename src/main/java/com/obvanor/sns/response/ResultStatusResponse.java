/*
 * Carries only the header fields; the payload is ignored.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class ResultStatusResponse extends JsonResponse {

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {

    }

}
