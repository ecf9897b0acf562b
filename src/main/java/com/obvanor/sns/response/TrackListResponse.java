/*
 * Turns the reply's "data" array into trackArr, one ScenceElement per entry, parsed with
 * ScenceElement.parseJson and kept in array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.ScenceElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackListResponse extends JsonResponse {
    public ArrayList<ScenceElement> trackArr = new ArrayList<ScenceElement>();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if(JsonArr != null){
            for (int i = 0; i < JsonArr.length(); i++) {
                // Entries that are not objects make this cast throw, ending parserJson with the
                // exception.
                JSONObject obj = (JSONObject) JsonArr.get(i);
                ScenceElement el = new ScenceElement();
                el.parseJson(obj);
                trackArr.add(el);
            }
        }
    }
}
