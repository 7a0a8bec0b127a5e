package com.valsalia.global;

import java.sql.SQLException;
import java.util.Calendar;

/** Date arithmetic of the SQL date operators, in the local time zone. */
public final class DateTimeUtil {
    private DateTimeUtil() {
    }

    /** The milliseconds of the date's day at local midnight. */
    public static long dateMillis(java.util.Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** Seconds since local midnight. */
    public static long secondsOfDay(java.util.Date date) {
        return (date.getTime() - dateMillis(date)) / 1000L;
    }

    /** Days from 1970-01-01 to the date's local day. */
    public static long dayNumber(java.util.Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateMillis(date));
        return Math.floorDiv(dateMillis(date) + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET),
                86400000L);
    }

    /** Text in a JDBC escape form (date, time or timestamp) as a date value. */
    public static java.util.Date parseDate(String text) throws SQLException {
        Object value = Converter.toTemporal(text, null);
        if (value instanceof java.util.Date)
            return (java.util.Date) value;
        throw SQLState.transferValueException(text, "DATE");
    }
}
