/*
 * Reads two arrays from one reply and fills a list from each, keeping array order: "hotScenes"
 * goes into dataArr and "userSubScenes" into userArr. Each entry is parsed with
 * ScenceElement.parseJson.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.ScenceElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScenesUserResponse extends JsonResponse {
    /**
     * Scenes read from "hotScenes".
     */
    public ArrayList<ScenceElement> dataArr = new ArrayList<ScenceElement>();
    /**
     * Scenes read from "userSubScenes".
     */
    public ArrayList<ScenceElement> userArr = new ArrayList<ScenceElement>();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("hotScenes");
        if(JsonArr != null){
            for (int i = 0; i < JsonArr.length(); i++) {
                JSONObject obj = (JSONObject) JsonArr.get(i);
                ScenceElement el = new ScenceElement();
                el.parseJson(obj);
                dataArr.add(el);
            }
        }
        // This array is read only after the first loop finishes, so an exception while reading
        // "hotScenes" leaves userArr empty.
        JSONArray userJsonArr = jsonObj.getJSONArray("userSubScenes");
        if(userJsonArr != null){
            for (int i = 0; i < userJsonArr.length(); i++) {
                JSONObject obj = (JSONObject) userJsonArr.get(i);
                ScenceElement el = new ScenceElement();
                el.parseJson(obj);
                userArr.add(el);
            }
        }
    }


}
