package com.valsalia.util;

import java.util.Calendar;

/**
 * Time-of-day arithmetic for date values.
 */
public final class DateUtil {
    private DateUtil() {
    }

    /**
     * Seconds from local midnight to the date's time of day.
     */
    public static long toSeconds(java.util.Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
    }
}
