// Stand-in for the QQ SDK's Tencent: shares are accepted and go nowhere; no outcome is reported.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
