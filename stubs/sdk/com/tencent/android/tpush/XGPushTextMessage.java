// Stand-in for the Tencent XG push SDK's XGPushTextMessage: a pass-through push message (its contents are not read).
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
