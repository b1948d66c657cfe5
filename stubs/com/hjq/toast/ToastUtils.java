/* Stand-in for ToastUtils (com.hjq): shows the text as a short system toast. */
package com.hjq.toast;

import android.app.ActivityThread;
import android.widget.Toast;

public final class ToastUtils {
    public static void show(CharSequence text) {
        Toast.makeText(ActivityThread.currentApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
