package qsbk.app.core.utils;

import java.util.Locale;

public class TimeUtils {
    /** Seconds as mm:ss, or h:mm:ss from one hour on. 125 gives 02:05. */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
