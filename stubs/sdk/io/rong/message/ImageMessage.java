// Stand-in for the RongCloud IM SDK's ImageMessage: a thumbnail, the local file and, once sent, its remote address.
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private String extra;

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage msg = new ImageMessage();
        msg.thumUri = thumUri;
        msg.localUri = localUri;
        return msg;
    }

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            thumUri = uri(json.optString("thumUri", null));
            localUri = uri(json.optString("localUri", null));
            remoteUri = uri(json.optString("remoteUri", null));
            extra = json.optString("extra", null);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Uri uri(String s) {
        return s == null ? null : Uri.parse(s);
    }

    private static String str(Uri u) {
        return u == null ? null : u.toString();
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("thumUri", str(thumUri)).put("localUri", str(localUri))
                    .put("remoteUri", str(remoteUri)).put("extra", extra).toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
