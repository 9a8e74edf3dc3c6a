/*
 * Gives the current time as a Calendar and formats calendars with fixed patterns. Locale.US keeps
 * the digits ASCII whatever the device locale. Each call makes its own SimpleDateFormat, so no
 * formatter is shared between threads.
 */
package com.ixvizo.questionfeedback.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/*
 *Describe:时间和它的文字形式
 */
public class TimeUtils {

    public static Calendar getCurrentTime() {
        return Calendar.getInstance();
    }

    public static Calendar getCurrentTimeLessFiveMin() {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls the hour and the day back as needed; for example, 00:03 becomes 23:58
        // of the day before.
        c.add(Calendar.MINUTE, -5);
        return c;
    }

    //显示用
    public static String calendarToString(Calendar c) {
        return format("yyyy-MM-dd HH:mm", c);
    }

    //提交用
    public static String calendarToString2(Calendar c) {
        return format("yyyy-MM-dd HH:mm:ss", c);
    }

    public static String calendarToStringYYYYMMDD(Calendar c) {
        return format("yyyyMMdd", c);
    }

    /** Throws NullPointerException for a null calendar. */
    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }
}
