/*
 * Parses one user object into both userEl and firendEl, so the two hold values read from the same
 * source.
 */
package com.obvanor.sns.response;

import com.obvanor.sns.elements.FriendElement;
import com.obvanor.sns.elements.UserElement;

import org.json.JSONObject;

public class UserInfoResponse extends JsonResponse {
    public UserElement userEl = new UserElement();
    public FriendElement firendEl = new FriendElement();
    @Override
    public void parserJson(JSONObject jsonObj) throws Exception {
        //有userVo时从userVo解析，否则直接解析整个对象
        if(jsonObj.optJSONObject("userVo")!=null){
            JSONObject uobj = jsonObj.optJSONObject("userVo");
            userEl.parseJson(uobj);
            firendEl.parseJson(uobj);
            // Configs are read only in the "userVo" case, and they come from the top level next to
            // "userVo", not from inside it.
            if(jsonObj.optJSONArray("configs")!=null){
                userEl.parseConfig(jsonObj.optJSONArray("configs"));
            }
        }else{
            userEl.parseJson(jsonObj);
            firendEl.parseJson(jsonObj);
        }
    }
}
