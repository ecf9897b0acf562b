/*
 * Fills the pre-built userEl from the reply's nested "user" object; optJSONObject passes null when
 * that key is absent.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.UserElement;

import org.json.JSONObject;

public class UserDetailResponse extends JsonResponse {
    public UserElement userEl = new UserElement();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        userEl.parseJson(jsonObj.optJSONObject("user"));
    }
}
