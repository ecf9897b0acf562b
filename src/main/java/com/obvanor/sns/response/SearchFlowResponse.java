/*
 * Splits a reply's "data" array by each element's homeType. Entries marked "dynamic" go to flowArr
 * and every other entry goes to collectionArr, both in array order.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.SearchFlowElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFlowResponse  extends JsonResponse {
    public ArrayList<SearchFlowElement> flowArr = new ArrayList<SearchFlowElement>();
    public ArrayList<SearchFlowElement> collectionArr = new ArrayList<SearchFlowElement>();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        JSONArray JsonArr = jsonObj.getJSONArray("data");
        if(JsonArr != null){
            for (int i = 0; i < JsonArr.length(); i++) {
                JSONObject obj = (JSONObject) JsonArr.get(i);
                SearchFlowElement el = new SearchFlowElement();
                el.parseJson(obj);
                // homeType is filled by parseJson just above. This is an exact, case-sensitive
                // match, so any other value, for example "topic", lands in collectionArr.
                if(el.homeType.equals("dynamic")){
                    flowArr.add(el);
                }else{
                    collectionArr.add(el);
                }
            }
        }
    }
}
