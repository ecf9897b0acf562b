// Stand-in for the RongCloud IM SDK's InformationNotificationMessage: a system notice, its text and an extra string.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationNotificationMessage extends JsonMessage {
    private String message;

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage msg = new InformationNotificationMessage();
        msg.message = message;
        return msg;
    }

    private InformationNotificationMessage() {
    }

    /**
     * Bad JSON throws IllegalArgumentException here; the SDK instead logs the error and leaves the
     * fields unset.
     */
    public InformationNotificationMessage(byte[] data) {
        this(parse(data));
    }

    private InformationNotificationMessage(JSONObject json) {
        super(json);
        message = json.optString("message", null);
    }

    @Override
    JSONObject fields() throws JSONException {
        return new JSONObject().put("message", message);
    }

    public String getMessage() {
        return message;
    }
}
