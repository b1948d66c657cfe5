/*
 * Base dialog fragment that gives its dialogs no title, a transparent window background, a custom
 * window animation and no cancel on outside touch. It also drops a second show of the same tag
 * within 500 ms. Subclasses opt into EventBus by overriding usesEventBus: registration happens in
 * onCreate and unregistration in onDestroy.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.garsato.R;

import org.greenrobot.eventbus.EventBus;

public class BaseDialogFragment extends DialogFragment {

    /**
     * These fields are static, so the repeat check is shared by every instance and subclass in the
     * process.
     */
    private static String lastTag;
    private static long lastShowTime;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (usesEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = dlg.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.DialogFragmentAnimation);
        }
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    // Ignores a second show with the same tag within 500 ms.
    protected boolean shouldShow(final String tag) {
        // Example: show("a") at 1000 ms and again at 1300 ms returns false the second time. The
        // time is still updated, so a third call at 1700 ms is dropped too.
        final boolean isRepeat = tag.equals(lastTag) &&
                android.os.SystemClock.uptimeMillis() - lastShowTime < 500;

        lastTag = tag;
        lastShowTime = SystemClock.uptimeMillis();
        return !isRepeat;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            if (shouldShow(tag)) {
                super.show(fragmentManager, tag);
            }
        } catch (IllegalStateException e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (shouldShow(tag)) {
            return super.show(transaction, tag);
        }
        // Returns -1 instead of a back stack id when the show is dropped.
        return -1;
    }

    @Override
    public void onDestroy() {
        if (usesEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected boolean usesEventBus() {
        return false;
    }

}
