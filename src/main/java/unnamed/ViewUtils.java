/*
 * Null-tolerant helpers to show, hide or query a view's visibility, plus one shared touch listener
 * that turns every touch into a click on release.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {
    /**
     * Runs for every touch event delivered, and returning true consumes it; only the release
     * performs the click.
     */
    private static View.OnTouchListener touchListener = (v, event) -> consumeClick(v, event);

    private static boolean consumeClick(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    public static void show(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE frees the view's layout space, while makeInvisible keeps it.
     */
    public static void hide(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    public static void makeInvisible(View v) {
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks only the view's own flag, so a visible view inside a hidden parent still returns
     * true.
     */
    public static boolean isVisible(View v) {
        if (v == null) {
            return false;
        }
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * Replaces any touch listener already set; every installed view shares the same static
     * instance.
     */
    public static void installTouchListener(View v) {
        if (v != null) {
            v.setOnTouchListener(touchListener);
        }
    }
}
