// Stand-in for the WeChat SDK's WXAPIFactory: WeChat is not installed, so requests are not sent and no answer comes (a payment stays unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            /** Not installed: nothing is sent. */
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            /** 0: no WeChat app. */
            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }
        };
    }
}
