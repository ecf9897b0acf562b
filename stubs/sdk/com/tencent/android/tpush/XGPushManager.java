// Stand-in for the Tencent XG push SDK's XGPushManager: registration is accepted; its success is posted to the main looper.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess("stand-in-token", 0));
    }
}
