package com.valsalia.global;

import java.util.Date;

/**
 * Dates as numbers (in no file), written from the index key of a date (IndexFile), which splits
 * a date's milliseconds into days and the time of day.
 */
public class DateUtil {

    /** The date's milliseconds since 1970-01-01 00:00:00 GMT. */
    public static long toMillis(Date date) {
        return date.getTime();
    }
}
