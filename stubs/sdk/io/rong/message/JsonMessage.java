// Stand-in only: the JSON body that the RongCloud IM SDK's message types stood in for here travel as, with the extra string each carries.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

abstract class JsonMessage extends MessageContent {
    private String extra;

    JsonMessage() {
    }

    JsonMessage(JSONObject json) {
        extra = json.optString("extra", null);
    }

    static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The type's own fields; encode() adds the extra string. */
    abstract JSONObject fields() throws JSONException;

    @Override
    public byte[] encode() {
        try {
            return fields().put("extra", extra).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
