package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers: the full-screen (immersive) mode of the event screens, applied again after a
 * dialog closes, and the size and place of dialogs.
 */
public class WindowUtils {

    public static void setupWindow(Context context, Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** Height over width of the screen. */
    public static float getScreenRatio(Context context) {
        Point size = getScreenSize(context);
        return (float) Math.max(size.x, size.y) / Math.min(size.x, size.y);
    }

    public static void setGravity(Dialog dialog, int gravity) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    public static void setDialogWidth(Context context, Dialog dialog, float widthRatio) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getScreenSize(context).x * widthRatio);
        window.setAttributes(lp);
    }

    /** Limits a dialog to the usual share of the screen width. */
    public static void setDialogSize(Context context, Dialog dialog) {
        setDialogWidth(context, dialog, 0.8f);
    }
}
