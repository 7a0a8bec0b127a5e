package com.valsalia.bytes;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as index keys: the local time in milliseconds, the Julian day number, and the dBase text
 * form YYYYMMDD.
 */
public final class DateCodec {
    /** Julian day number of 1970-01-01. */
    private static final long EPOCH_JULIAN_DAY = 2440588L;

    private DateCodec() {
    }

    /** Milliseconds since 1970-01-01 00:00 of the date's local wall-clock time. */
    public static long toMillis(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return d.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
    }

    /** The Julian day number of the date's local day. */
    public static long toJulianDay(Date d) {
        return Math.floorDiv(toMillis(d), 86400000L) + EPOCH_JULIAN_DAY;
    }

    /** The eight ASCII digits YYYYMMDD. */
    public static byte[] toDateBytes(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        String s = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
