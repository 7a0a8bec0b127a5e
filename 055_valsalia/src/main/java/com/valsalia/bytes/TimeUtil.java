package com.valsalia.bytes;

import java.util.Calendar;
import java.util.Date;

/**
 * Time of day of a date in the local time zone.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /** Seconds from the local midnight of the date to its time. */
    public static long secondsOf(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
    }
}
