// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request (none comes here: WeChat is not installed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
