package qsbk.app.core.utils;

import android.widget.Toast;

public class ToastUtils {
    public static void Short(String text) {
        Toast.makeText(AccountManager.getInstance().getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void Short(int resId) {
        Short(AccountManager.getInstance().getAppContext().getString(resId));
    }

    public static void Long(String text) {
        Toast.makeText(AccountManager.getInstance().getAppContext(), text, Toast.LENGTH_LONG).show();
    }
}
