/*
 * Copies four values from the reply: its raw JSON text, "data" as points, and "dynamicId" and
 * "praiseCount".
 */
package com.obvanor.sns.response;

import org.json.JSONObject;

public class ThumbResponse extends JsonResponse {
    public String points;
    public String dynamicId;
    public String praiseCount;
    public String rawJson;
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        rawJson = jsonObj.toString();
        // optString yields an empty string for an absent key rather than throwing.
        points = jsonObj.optString("data");
        dynamicId = jsonObj.optString("dynamicId");
        praiseCount = jsonObj.optString("praiseCount");
    }
}
