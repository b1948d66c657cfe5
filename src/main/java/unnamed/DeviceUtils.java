/*
 * Static helpers for device and app facts: install state and the debug flag from the package
 * manager, vendor system detection by running getprop, asset text loading, and short count labels.
 * The three vendor checks all go through getSystemProperty and treat a null or empty answer as
 * absent. Each method that needs a Context takes the application context from GarsatoApplication.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.garsato.GarsatoApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceUtils {
    /**
     * True only while the recorded first install time equals the last update time, which an update
     * changes. A failed lookup of the app's own package gives false.
     */
    public static boolean isFirstInstall() {
        Context context = GarsatoApplication.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.firstInstallTime == packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isDebuggable() {
        Context context = GarsatoApplication.getAppContext();
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Runs getprop in a new process and returns its first output line, or null on IOException. The
     * finally block closes the reader and destroys the process even after the return inside try.
     */
    public static String getSystemProperty(String key) {
        Process process = null;
        BufferedReader buffer = null;

        try {
            process = Runtime.getRuntime().exec("getprop " + key);
            buffer = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            return buffer.readLine();
        } catch (IOException e) {
            ErrorLogger.log(e);
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
            }
            if (process != null) {
                process.destroy();
            }

        }
        return null;
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"));
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /**
     * Lines are joined with no separator, so line breaks are lost. On a read error, whatever text
     * was read so far, possibly empty, is returned.
     */
    public static String readAssetText(String filename) {

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;

        try {
            AssetManager manager = GarsatoApplication.getAppContext().getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    manager.open(filename)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Counts from 10000 use w and counts from 1000 use k, truncating and adding + when there is a
     * remainder: 20000 gives 2w, 25000 gives 2w+, 1500 gives 1k+, and 999 gives 999.
     */
    public static String formatCount(int count) {
        if (count >= 10000) {
            return count % 10000 == 0 ? ((count / 10000) + "w") : ((count / 10000) + "w" + "+");
        } else if (count >= 1000) {
            return count % 1000 == 0 ? ((count / 1000) + "k") : ((count / 1000) + "k" + "+");
        }
        return count + "";
    }
}
