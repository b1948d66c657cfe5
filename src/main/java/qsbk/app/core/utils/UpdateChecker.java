package qsbk.app.core.utils;

import android.content.Context;

import qsbk.app.live.R;

public class UpdateChecker {
    /** Tells the user when the live server's config names a newer app version than this one. */
    public static void checkUpdate() {
        Context context = AccountManager.getInstance().getAppContext();
        try {
            int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (ConfigManager.instance().getLatestVersion() > current) {
                ToastUtils.Short(R.string.live_update_found);
            }
        } catch (Exception e) {
            Logger.e("UpdateChecker", e.toString());
        }
    }
}
