package qsbk.app.core.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible frame. A covered bottom strip taller than a quarter of the screen
 * is the soft keyboard; a smaller one is the navigation bar.
 */
public class KeyboardWatcher {
    private int mNavigationHeight = -1;
    private int mKeyboardHeight;

    public interface KeyboardListener {
        void onNavigationBarChanged(int height);

        void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hidden);
    }

    public static KeyboardWatcher build() {
        return new KeyboardWatcher();
    }

    public void setOnKeyboadHiddenChangedListener(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int covered = Math.max(0, root.getHeight() - frame.bottom);
                if (covered > root.getHeight() / 4) {
                    if (covered != mKeyboardHeight) {
                        mKeyboardHeight = covered;
                        listener.onSoftKeyboardHiddenChanged(covered, false);
                    }
                } else {
                    if (mKeyboardHeight > 0) {
                        mKeyboardHeight = 0;
                        listener.onSoftKeyboardHiddenChanged(0, true);
                    }
                    if (covered != mNavigationHeight) {
                        mNavigationHeight = covered;
                        listener.onNavigationBarChanged(covered);
                    }
                }
            }
        });
    }
}
