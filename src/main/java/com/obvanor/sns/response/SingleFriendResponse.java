/*
 * Parses the entire reply object, not a nested key, into a fresh FriendElement that replaces any
 * previous friendElement.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.FriendElement;

import org.json.JSONObject;

public class SingleFriendResponse  extends JsonResponse {
    public FriendElement friendElement;
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        friendElement = new FriendElement();
        friendElement.parseJson(jsonObj);
    }
}
