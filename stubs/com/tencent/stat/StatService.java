/* Stand-in for Tencent MTA statistics: page and event reporting that records nothing. */
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
    }
}
