// Stand-in for the RongCloud IM SDK's ImageMessage: a thumbnail, the local file and, once sent, its remote address.
package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessage extends JsonMessage {
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage msg = new ImageMessage();
        msg.thumUri = thumUri;
        msg.localUri = localUri;
        return msg;
    }

    private ImageMessage() {
    }

    /**
     * Bytes that are not JSON throw IllegalArgumentException here, while the SDK's decoding
     * constructor logs the JSON error and leaves the fields unset.
     */
    public ImageMessage(byte[] data) {
        this(parse(data));
    }

    private ImageMessage(JSONObject json) {
        super(json);
        thumUri = uri(json.optString("thumUri", null));
        localUri = uri(json.optString("localUri", null));
        remoteUri = uri(json.optString("remoteUri", null));
    }

    static Uri uri(String s) {
        return s == null ? null : Uri.parse(s);
    }

    static String str(Uri u) {
        return u == null ? null : u.toString();
    }

    @Override
    JSONObject fields() throws JSONException {
        return new JSONObject().put("thumUri", str(thumUri)).put("localUri", str(localUri))
                .put("remoteUri", str(remoteUri));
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
}
