package com.valsalia.global;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date formats, the clock, and dates moved between time zones.
 */
public final class DateFormats {
    private DateFormats() {
    }

    /** A format of the pattern in the locale (the default one where null); null for no pattern. */
    public static SimpleDateFormat getFormat(String pattern, Locale locale) {
        if (pattern == null)
            return null;
        return locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** The millis of the date's day at local midnight. */
    public static long dateMillis(java.util.Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The seconds of the time of day, local time. */
    public static int timeSeconds(java.util.Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /** yyyy-mm-dd as a Date, hh:mm:ss as a Time, yyyy-mm-dd hh:mm:ss[.f] as a Timestamp. */
    public static java.util.Date parseDateTime(String s) throws SQLException {
        Object v = ValueConverter.coerceTemporal(s, null);
        if (!(v instanceof java.util.Date))
            throw SQLState.transferValueException(s, "a date, time or timestamp value");
        return (java.util.Date) v;
    }

    /** The millis whose local wall clock is the one d shows in cal's time zone. */
    private static long shift(java.util.Date d, Calendar cal) {
        Calendar in = (Calendar) cal.clone();
        in.setTime(d);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(in.get(Calendar.YEAR), in.get(Calendar.MONTH), in.get(Calendar.DAY_OF_MONTH),
                in.get(Calendar.HOUR_OF_DAY), in.get(Calendar.MINUTE), in.get(Calendar.SECOND));
        local.set(Calendar.MILLISECOND, in.get(Calendar.MILLISECOND));
        return local.getTimeInMillis();
    }

    /** d read in cal's zone as a local Date; its text where plainText is set. */
    public static Object convertDate(java.sql.Date d, Calendar cal, boolean plainText) {
        java.sql.Date r = new java.sql.Date(shift(d, cal));
        return plainText ? r.toString() : r;
    }

    public static Object convertTime(Time t, Calendar cal, boolean plainText) {
        Time r = new Time(shift(t, cal));
        return plainText ? r.toString() : r;
    }

    public static Object convertTimestamp(java.util.Date d, Calendar cal, boolean plainText) {
        Timestamp r = new Timestamp(shift(d, cal));
        if (d instanceof Timestamp)
            r.setNanos(((Timestamp) d).getNanos());
        return plainText ? r.toString() : r;
    }
}
