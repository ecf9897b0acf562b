// Stand-in for the RongCloud IM SDK's MessageContent: the body of a message, carried as the bytes of encode().
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public MessageContent() {
    }

    public abstract byte[] encode();

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        return new UserInfo(json.optString("id"), json.optString("name"), json.optString("portrait"));
    }

    /** null when the content carries no user. */
    public JSONObject getJSONUserInfo() {
        if (userInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.userId);
            json.put("name", userInfo.name);
            json.put("portrait", userInfo.portrait);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
