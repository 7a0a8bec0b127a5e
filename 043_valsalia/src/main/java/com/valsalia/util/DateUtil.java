package com.valsalia.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.JulianFields;

/**
 * Dates as Julian day numbers and timestamps as milliseconds, the forms the Paradox date and
 * timestamp fields are stored from.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** The Julian day number of the date's local calendar day. */
    public static long toJulianDay(java.util.Date date) {
        LocalDate day = date instanceof java.sql.Date ? ((java.sql.Date) date).toLocalDate()
                : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return day.getLong(JulianFields.JULIAN_DAY);
    }

    public static java.sql.Date fromJulianDay(long julianDay) {
        return java.sql.Date.valueOf(LocalDate.ofEpochDay(0).with(JulianFields.JULIAN_DAY, julianDay));
    }

    public static long toMillis(java.util.Date date) {
        return date.getTime();
    }

    public static java.sql.Timestamp timestampOf(long millis) {
        return new java.sql.Timestamp(millis);
    }
}
