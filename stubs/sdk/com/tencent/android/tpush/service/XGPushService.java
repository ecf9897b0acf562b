// Stand-in for the Tencent XG push SDK's XGPushService: a service that does nothing (no pushes arrive).
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
