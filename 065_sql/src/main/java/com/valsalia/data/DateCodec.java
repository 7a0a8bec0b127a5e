package com.valsalia.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as the index keys hold them.
 */
public final class DateCodec {
    /**
     * The Julian day number of 1970-01-01.
     */
    private static final long EPOCH_DAY_NUMBER = 2440588L;

    private DateCodec() {
    }

    /**
     * The milliseconds of the local date and time since 1970-01-01 00:00.
     */
    public static long toMillis(Date date) {
        return date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
    }

    /**
     * The Julian day number of the local date.
     */
    public static long toDateNumber(Date date) {
        return Math.floorDiv(toMillis(date), 86400000L) + EPOCH_DAY_NUMBER;
    }

    /**
     * The date as the eight digits yyyyMMdd.
     */
    public static byte[] toBytes(Date date) {
        return new SimpleDateFormat("yyyyMMdd").format(date).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
