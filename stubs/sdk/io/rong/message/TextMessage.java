// Stand-in for the RongCloud IM SDK's TextMessage: a text with an extra string.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessage extends JsonMessage {
    private String content;

    public static TextMessage obtain(String content) {
        TextMessage msg = new TextMessage();
        msg.content = content;
        return msg;
    }

    private TextMessage() {
    }

    /**
     * Bad JSON throws here, where the SDK logs the error and leaves the text null.
     */
    public TextMessage(byte[] data) {
        this(parse(data));
    }

    private TextMessage(JSONObject json) {
        super(json);
        content = json.optString("content", null);
    }

    @Override
    JSONObject fields() throws JSONException {
        return new JSONObject().put("content", content);
    }

    public String getContent() {
        return content;
    }
}
