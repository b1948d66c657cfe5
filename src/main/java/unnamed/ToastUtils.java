/*
 * Shows toasts through one shared Toast, so each new message cancels the one on screen instead of
 * queuing behind it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsato.GarsatoApplication;

/**
 * Toast 统一管理
 */
public class ToastUtils {

    private static Toast toast;

    public static void showToast(String msg) {
        // The cancel runs before the checks below, so a call with an empty message or no context
        // still dismisses the current toast.
        if (toast != null) {
            toast.cancel();
        }
        Context context = GarsatoApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToastResId(int id) {
        if (toast != null) {
            toast.cancel();
        }
        Context context = GarsatoApplication.getAppContext();
        if (context == null) {
            return;
        }
        // The resource id is passed straight to makeText, with no emptiness check like the one the
        // string methods make.
        toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLongToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        Context context = GarsatoApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }
}
