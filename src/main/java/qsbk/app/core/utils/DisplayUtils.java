package qsbk.app.core.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

/** Screen sizes from the system metrics, so they work before any activity exists. */
public class DisplayUtils {
    public static int dp2Px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Lays the content under a see-through navigation bar. */
    public static void setTransparentNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Gives the navigation bar its own space again, as while a dialog or panel shows. */
    public static void setNonTransparentNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
