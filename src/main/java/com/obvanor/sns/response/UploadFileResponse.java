/*
 * Collects the reply's "data" array as strings in urlArr, one per entry and in the same order.
 */
package com.obvanor.sns.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadFileResponse  extends JsonResponse {
    public ArrayList<String> urlArr = new ArrayList<String>();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if(JsonArr != null){
            for (int i = 0; i < JsonArr.length(); i++) {
                // optString turns each entry into text, so entries that are not strings do not
                // throw.
                urlArr.add(JsonArr.optString(i));
            }
        }
    }
}
