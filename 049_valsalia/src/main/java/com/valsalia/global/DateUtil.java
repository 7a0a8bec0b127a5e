package com.valsalia.global;

import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as IndexFile keys them: the milliseconds of the date's local wall-clock time since
 * 1970-01-01, so that a whole number of days is a calendar day in this machine's time zone.
 */
public final class DateUtil {
    private DateUtil() {
    }

    public static long toMillis(Date date) {
        long t = date.getTime();
        return t + TimeZone.getDefault().getOffset(t);
    }
}
