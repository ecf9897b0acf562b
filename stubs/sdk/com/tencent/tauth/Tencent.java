// Stand-in for the QQ SDK's Tencent: shares are accepted and kept (the last one in shared); no outcome is reported.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** The params of the last share to QQ or Qzone. */
    public Bundle shared;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shared = params;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shared = params;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
