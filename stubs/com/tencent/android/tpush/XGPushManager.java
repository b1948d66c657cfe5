/* Stand-in for Tencent XG push: registration, which registers nothing (no token, no callback). */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    public static void registerPush(Context context) {
    }
}
