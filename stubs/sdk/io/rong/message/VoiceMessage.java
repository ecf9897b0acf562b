// Stand-in for the RongCloud IM SDK's VoiceMessage: the address of a recording and its length in seconds.
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;
    private String extra;

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage msg = new VoiceMessage();
        msg.uri = uri;
        msg.duration = duration;
        return msg;
    }

    public VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            String s = json.optString("uri", null);
            uri = s == null ? null : Uri.parse(s);
            duration = json.optInt("duration");
            extra = json.optString("extra", null);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("uri", uri == null ? null : uri.toString()).put("duration", duration)
                    .put("extra", extra).toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
