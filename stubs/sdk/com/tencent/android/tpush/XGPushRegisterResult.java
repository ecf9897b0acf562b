// Stand-in for the Tencent XG push SDK's XGPushRegisterResult: the device token of a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private String token;

    public String getToken() {
        return token;
    }
}
