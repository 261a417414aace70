/*
 * Stand-in for the IM SDK's com.hyphenate.util.DateUtils: message time stamps as chat lists show
 * them.
 */
package com.hyphenate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** Two messages closer than this share one time stamp */
    private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

    /**
     * Today "14:05", yesterday "昨天 14:05", this year "3月8日 14:05", earlier "2019年3月8日 14:05"
     * (English forms outside a Chinese locale).
     */
    public static String getTimestampString(Date messageDate) {
        boolean chinese = Locale.getDefault().getLanguage().startsWith("zh");
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(messageDate);
        String pattern;
        if (sameDay(now, then)) {
            pattern = "HH:mm";
        } else {
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (sameDay(yesterday, then)) {
                return (chinese ? "昨天 " : "Yesterday ")
                        + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(messageDate);
            } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
                pattern = chinese ? "M月d日 HH:mm" : "MMM d HH:mm";
            } else {
                pattern = chinese ? "yyyy年M月d日 HH:mm" : "MMM d yyyy HH:mm";
            }
        }
        return new SimpleDateFormat(pattern, chinese ? Locale.CHINA : Locale.ENGLISH).format(messageDate);
    }

    /** Whether two times (ms) are close enough to share one time stamp */
    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
