package com.dorlafen.global;

import java.util.Date;
import java.util.TimeZone;

/**
 * Conversions between local wall-clock millis (as the file formats store dates) and instants.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** The instant of wall-clock millis counted in the default time zone. */
    public static long adjustMillis(long localMillis) {
        TimeZone zone = TimeZone.getDefault();
        long guess = localMillis - zone.getOffset(localMillis);
        return localMillis - zone.getOffset(guess);
    }

    /** The wall-clock millis of date in the default time zone. */
    public static long getMillis(Date date) {
        long time = date.getTime();
        return time + TimeZone.getDefault().getOffset(time);
    }
}
