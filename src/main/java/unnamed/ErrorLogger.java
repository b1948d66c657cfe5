package unnamed;

import android.util.Log;

/**
 * Log output of caught exceptions and of a few progress messages.
 */
public class ErrorLogger {

    public static void log(Throwable e) {
        e.printStackTrace();
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String msg) {
        Log.i("ErrorLogger", msg);
    }
}
