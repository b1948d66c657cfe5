/* Stand-in for Tencent XG push: registration logs the request under the tag "XGPush" and registers
 * nothing (no token, no callback). */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {
    public static void registerPush(Context context) {
        Log.i("XGPush", "registerPush " + context.getPackageName());
    }
}
