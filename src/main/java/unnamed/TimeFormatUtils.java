/*
 * Formats elapsed milliseconds as clock text, formats second-based timestamps with a pattern, and
 * tests whether a date falls within a closed range.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    public static String formatDuration(long ms) {
        // Each field is the remainder within the next larger unit, so whole days are dropped:
        // 3,723,000 ms gives 01:02:03, and 25 hours gives 01:00:00.
        int hour = (int) (ms % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
        int minute = (int) (ms % (1000 * 60 * 60) / (1000 * 60));
        int second = (int) (ms % (1000 * 60) / (1000));
        return String.format(Locale.getDefault(), "%02d", hour) + ":"
                + String.format(Locale.getDefault(), "%02d", minute) + ":"
                + String.format(Locale.getDefault(), "%02d", second);
    }

    public static String formatTimestamp(long timestamp, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();
        // The timestamp is in seconds and is scaled to milliseconds; formatting uses the default
        // locale and time zone.
        date.setTime(timestamp * 1000);
        return sdf.format(date);
    }

    /**
     * @param date   要比较的时间
     * @param start  时间段 开始时间
     * @param end    时间段 结束时间
     * @return       要比较的时间是否在指定的时间段内
     */

    public static boolean isBetweenInclusive(Date date, Date start, Date end) {
        // Equality with either bound counts as inside. If start is after end, only those two
        // instants match.
        return date.getTime() == start.getTime() || date.getTime() == end.getTime() ||
                (date.after(start) && date.before(end));
    }

}
