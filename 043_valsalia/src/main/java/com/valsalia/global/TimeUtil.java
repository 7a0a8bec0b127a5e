package com.valsalia.global;

/**
 * Times of day as the Paradox time fields keep them: milliseconds within the day.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    public static java.sql.Time toTime(int millisOfDay) {
        return new java.sql.Time(millisOfDay);
    }
}
