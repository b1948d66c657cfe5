/* Stand-in for the QSBK statistics SDK: event reporting that records nothing. */
package com.qiushibaike.statsdk;

import android.content.Context;

public class StatAgent {
    public static void onEvent(Context context, String event, String a, String b, String c, String d) {
    }

    public static void onEvent(Context context, String event, String label) {
    }

    public static void flush(Context context) {
    }
}
