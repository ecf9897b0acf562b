// Stand-in for the Tencent XG push SDK's XGPushClickedResult: what was done to a push notification (by default, a click).
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public static final long NOTIFACTION_CLICKED_TYPE = 0;

    public long getActionType() {
        return NOTIFACTION_CLICKED_TYPE;
    }
}
