package com.pelviza.gps.adc.activity.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    /**
     * The app's clock in milliseconds: the device time plus the server-minus-device delta that
     * LoadSystemDateTimeTask stores (0 until the server time has been loaded once).
     */
    public static long getTime() {
        return System.currentTimeMillis()
                + PrefUtil.getLong(PrefUtil.PREF_DELTA_TIME, 0);
    }

    /**
     * Start (00:00:00.000, local time) of the day that lies days days after milliseconds, so
     * getTime(a, 0) == getTime(b, 0) when a and b fall on the same day.
     */
    public static long getTime(long milliseconds, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Formats milliseconds in local time with a SimpleDateFormat pattern, e.g. "dd/MM HH:mm".
     */
    public static String toDateTime(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(milliseconds));
    }

    /**
     * Milliseconds as HH:mm:ss; hours go past 24, e.g. 90061000 gives "25:01:01".
     */
    public static String toDuration(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Milliseconds as hours, minutes and seconds with their units, e.g. 3930000 gives "1h 05m 30s".
     */
    public static String toDurationWithUnit(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%dh %02dm %02ds",
                seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
