/* Stand-in for AndroidAutoSize: screen adaptation that leaves the system density as it is. */
package me.jessyan.autosize;

import android.app.Activity;

public final class AutoSize {
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
    }

    public static void cancelAdapt(Activity activity) {
    }
}
