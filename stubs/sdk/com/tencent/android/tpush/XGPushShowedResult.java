// Stand-in for the Tencent XG push SDK's XGPushShowedResult: a shown notification (its contents are not read).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
