/*
 * Turns a reply's "data" array into ScenceElement objects. Each entry is parsed by
 * ScenceElement.parseJson and appended to dataArr in array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.ScenceElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScenesListResponse extends JsonResponse {
    public ArrayList<ScenceElement> dataArr = new ArrayList<ScenceElement>();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if(JsonArr != null){
            for (int i = 0; i < JsonArr.length(); i++) {
                // Each entry must be a JSON object; anything else makes this cast throw, and the
                // exception leaves parserJson.
                JSONObject obj = (JSONObject) JsonArr.get(i);
                ScenceElement el = new ScenceElement();
                el.parseJson(obj);
                dataArr.add(el);
            }
        }
    }


}
