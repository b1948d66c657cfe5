/* Stand-in for Xiaomi MiPush: registration and topic subscription, which do nothing (no regId, no callback). */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** Topic subscriptions: nothing is sent (no command result comes back). */
    public static void subscribe(Context context, String topic, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }
}
