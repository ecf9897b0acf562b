/*
 * Holds the FriendElement list from the "data" array plus a couponsId read from the same envelope;
 * getters and setters expose both fields.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.FriendElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchCouponsUserResponse extends JsonResponse{

    public ArrayList<FriendElement> data = new ArrayList<>();
    public String couponsId;

    public ArrayList<FriendElement> getData() {
        return data;
    }

    /**
     * Replaces the list reference, so later parserJson calls append to the new list.
     */
    public void setData(ArrayList<FriendElement> data) {
        this.data = data;
    }

    public String getCouponsId() {
        return couponsId;
    }

    public void setCouponsId(String couponsId) {
        this.couponsId = couponsId;
    }

    @Override
    public void parserJson(JSONObject jsonObj) throws Exception
    {
        JSONArray JsonArr= jsonObj.getJSONArray("data");
        if (JsonArr!=null) {
            for (int i = 0; i < JsonArr.length(); i++) {
                JSONObject obj=(JSONObject) JsonArr.get(i);
                FriendElement el=new FriendElement();
                el.parseJson(obj);
                this.data.add(el);
            }
            // couponsId sits beside "data" in the envelope and is read only after every array
            // entry has parsed; it is "" when the key is absent.
            couponsId = jsonObj.optString("couponsId");
        }
    }
}
