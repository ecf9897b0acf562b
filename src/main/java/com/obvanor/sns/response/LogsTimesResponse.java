/*
 * Reads flag, time and the "result" string list; absent keys give empty strings and an empty list.
 */
package com.obvanor.sns.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogsTimesResponse extends JsonResponse {
    public ArrayList<String> result = new ArrayList<>();

    public String flag;
    public String time;

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        flag=jsonObj.optString("flag");
        time = jsonObj.optString("time");
        JSONArray arr = jsonObj.optJSONArray("result");
        // The null check in the condition lets a missing "result" skip the loop.
        for (int i=0;arr!=null&&i<arr.length();i++){
            result.add(arr.optString(i));
        }
    }
}
