/*
 * Builds userArr from the reply's "data" array, one UserElement per entry, each filled by
 * UserElement.parseJson and kept in array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.UserElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUserResponse extends JsonResponse {
    public ArrayList<UserElement> userArr = new ArrayList<UserElement>();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if(JsonArr != null){
            for (int i = 0; i < JsonArr.length(); i++) {
                // Each entry must be a JSON object; otherwise this cast throws out of parserJson.
                JSONObject obj = (JSONObject) JsonArr.get(i);
                UserElement el = new UserElement();
                el.parseJson(obj);
                userArr.add(el);
            }
        }
    }
}
