package qsbk.app.core.utils;

import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {
    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** The ANDROID_ID of this device, as its MD5 when encrypt is set. */
    public static String getDeviceId(boolean encrypt) {
        String id = Settings.Secure.getString(AccountManager.getInstance().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) id = getDeviceModel();
        return encrypt ? EncryptUtils.encryptMD5(id) : id;
    }
}
