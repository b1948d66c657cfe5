/* Stand-in for the Xiaomi Mimo ad SDK: SDK start-up, which sets nothing up. */
package com.xiaomi.ad;

import android.content.Context;

public class AdSdk {
    public static void initialize(Context context, String appId) {
    }
}
