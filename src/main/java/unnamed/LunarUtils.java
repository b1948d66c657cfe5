package unnamed;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * Chinese lunar date of a day, e.g. "农历三月初五" (leap months "闰三月初五").
 */
public class LunarUtils {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    public static String getLunarDate(Calendar cal) {
        ChineseCalendar lunar = new ChineseCalendar(cal.getTime());
        int month = lunar.get(ChineseCalendar.MONTH);
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        String dayName;
        if (day <= 10) {
            dayName = "初" + DIGITS[day - 1];
        } else if (day < 20) {
            dayName = "十" + DIGITS[day - 11];
        } else if (day == 20) {
            dayName = "二十";
        } else if (day < 30) {
            dayName = "廿" + DIGITS[day - 21];
        } else {
            dayName = "三十";
        }
        return "农历" + leap + MONTHS[month] + "月" + dayName;
    }
}
