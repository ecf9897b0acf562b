// Stand-in for the RongCloud IM SDK's VoiceMessage: the address of a recording and its length in seconds.
package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessage extends JsonMessage {
    private Uri uri;
    private int duration;

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage msg = new VoiceMessage();
        msg.uri = uri;
        msg.duration = duration;
        return msg;
    }

    private VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        this(parse(data));
    }

    private VoiceMessage(JSONObject json) {
        super(json);
        uri = ImageMessage.uri(json.optString("uri", null));
        duration = json.optInt("duration");
    }

    @Override
    JSONObject fields() throws JSONException {
        // The SDK sends the recording itself as Base64 "content"; this stub sends only its uri.
        return new JSONObject().put("uri", ImageMessage.str(uri)).put("duration", duration);
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }
}
