/*
 * Builds friendArr from the reply's "data" array, one FriendElement per entry, filled by
 * FriendElement.parseJson and kept in array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.FriendElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFriendResponse extends JsonResponse {
    public ArrayList<FriendElement> friendArr = new ArrayList<FriendElement>();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if(JsonArr != null){
            for (int i = 0; i < JsonArr.length(); i++) {
                // Entries that are not JSON objects make this cast throw, and parserJson exits
                // with it.
                JSONObject obj = (JSONObject) JsonArr.get(i);
                FriendElement el = new FriendElement();
                el.parseJson(obj);
                friendArr.add(el);
            }
        }
    }
}
