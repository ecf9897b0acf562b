/*
 * Keeps only the reply's "content" text, or an empty string when that key is absent.
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class WelcomeMessageResponse  extends JsonResponse
{
    public String contentMessage;

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        contentMessage = jsonObj.optString("content");
    }
}
