package qsbk.app.live.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** The one popup window of the live screens: a new one replaces the one showing. */
public class PopupManager {
    private static final PopupManager INSTANCE = new PopupManager();
    private PopupWindow mPopupWindow;

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public PopupManager makePopupWindow(Context context, int width, int height, View content, int backgroundColor) {
        dismiss();
        mPopupWindow = new PopupWindow(content, width, height, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        mPopupWindow.setOutsideTouchable(true);
        return this;
    }

    /** Shows it above the anchor view, offset by x and y, fading in. */
    public void showLocationWithAnimation(Context context, View anchor, int x, int y, int gravity) {
        if (mPopupWindow == null) return;
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        mPopupWindow.showAtLocation(anchor, gravity, location[0] + x, location[1] - mPopupWindow.getHeight() + y);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (isShowing()) mPopupWindow.dismiss();
        mPopupWindow = null;
    }
}
