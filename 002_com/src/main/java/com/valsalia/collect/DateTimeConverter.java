package com.valsalia.collect;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates, times and timestamps: the clock, parsing in the JDBC escape forms (or a given
 * DateFormat), and moving a value between the default time zone and a calendar's.
 */
public final class DateTimeConverter {
    private DateTimeConverter() {
    }

    /** A date format for the pattern, in the locale, or the default locale when it is null. */
    public static java.text.SimpleDateFormat getFormat(String pattern, java.util.Locale locale) {
        return locale == null ? new java.text.SimpleDateFormat(pattern) : new java.text.SimpleDateFormat(pattern, locale);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static Calendar createCalendar() {
        return Calendar.getInstance();
    }

    /** The date of the given year, month (1-12) and day, where a day past the month's end carries on. */
    public static java.sql.Date date(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        cal.add(Calendar.DAY_OF_MONTH, day - 1);
        return new java.sql.Date(cal.getTimeInMillis());
    }

    /**
     * The same wall-clock fields read in the calendar's zone: the value is shifted by the
     * difference between the default zone and the calendar's. With utc set, the calendar's zone is
     * taken as UTC.
     */
    private static long shift(long millis, Calendar cal, boolean utc) {
        if (cal == null && !utc)
            return millis;
        TimeZone zone = utc ? TimeZone.getTimeZone("UTC") : cal.getTimeZone();
        TimeZone local = TimeZone.getDefault();
        return millis + local.getOffset(millis) - zone.getOffset(millis);
    }

    public static java.sql.Date toSqlDate(Date value, Calendar cal, boolean utc) {
        return new java.sql.Date(shift(value.getTime(), cal, utc));
    }

    public static Time toTime(Date value, Calendar cal, boolean utc) {
        return new Time(shift(value.getTime(), cal, utc));
    }

    public static Timestamp toTimestamp(Date value, Calendar cal, boolean utc) {
        Timestamp t = new Timestamp(shift(value.getTime(), cal, utc));
        if (value instanceof Timestamp)
            t.setNanos(((Timestamp) value).getNanos());
        return t;
    }

    public static java.sql.Date convertDate(java.sql.Date value, Calendar cal, boolean utc) {
        return toSqlDate(value, cal, utc);
    }

    public static Time convertTime(Time value, Calendar cal, boolean utc) {
        return toTime(value, cal, utc);
    }

    public static Date convertDateTime(Date value, Calendar cal, boolean utc) {
        return toTimestamp(value, cal, utc);
    }

    /**
     * A date read back for the caller's calendar. An all-zero date (before year 1) stays null
     * unless allowAllZeroDate is set.
     */
    public static java.sql.Date normalizeDate(java.sql.Date value, Calendar cal, boolean allowAllZeroDate) {
        if (value == null || (!allowAllZeroDate && isAllZero(value)))
            return null;
        return cal == null ? value : toSqlDate(value, cal, false);
    }

    public static Time normalizeTime(Time value, Calendar cal, boolean allowAllZeroDate) {
        if (value == null)
            return null;
        return cal == null ? value : toTime(value, cal, false);
    }

    public static Timestamp normalizeTimestamp(Date value, Calendar cal, boolean allowAllZeroDate) {
        if (value == null || (!allowAllZeroDate && isAllZero(value)))
            return null;
        if (cal == null)
            return value instanceof Timestamp ? (Timestamp) value : new Timestamp(value.getTime());
        return toTimestamp(value, cal, false);
    }

    private static boolean isAllZero(Date value) {
        Calendar c = Calendar.getInstance();
        c.setTime(value);
        return c.get(Calendar.ERA) == java.util.GregorianCalendar.BC;
    }

    /** Milliseconds of the date's day at midnight. */
    public static long toDateMillis(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Seconds since midnight of the time of day. */
    public static long toTimeSeconds(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
    }

    private static Date parseWith(String s, Object format) throws SQLException {
        try {
            return ((DateFormat) format).parse(s);
        } catch (ParseException e) {
            throw ErrorFactory.create("Can't parse " + s + " as a date", e, 0x22007);
        }
    }

    /** yyyy-mm-dd (a time part is ignored), or the given DateFormat. */
    public static java.sql.Date parseSqlDate(String s, Calendar cal, Object format) throws SQLException {
        if (format instanceof DateFormat)
            return new java.sql.Date(parseWith(s.trim(), format).getTime());
        s = s.trim();
        int space = s.indexOf(' ');
        String d = space > 0 ? s.substring(0, space) : s;
        try {
            java.sql.Date date = java.sql.Date.valueOf(d);
            return cal == null ? date : toSqlDate(date, cal, false);
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.create("Can't parse " + s + " as a date", e, 0x22007);
        }
    }

    public static java.sql.Date parseDate(String s) throws SQLException {
        return parseSqlDate(s, null, null);
    }

    /** hh:mm:ss, the time part of a timestamp, or the given DateFormat. */
    public static Time parseTime(String s, Calendar cal, Object format) throws SQLException {
        if (format instanceof DateFormat)
            return new Time(parseWith(s.trim(), format).getTime());
        s = s.trim();
        int space = s.indexOf(' ');
        String t = space > 0 ? s.substring(space + 1) : s;
        int dot = t.indexOf('.');
        if (dot > 0)
            t = t.substring(0, dot);
        try {
            Time time = Time.valueOf(t);
            return cal == null ? time : toTime(time, cal, false);
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.create("Can't parse " + s + " as a time", e, 0x22007);
        }
    }

    /** yyyy-mm-dd hh:mm:ss[.f...], a date alone, or the given DateFormat. */
    public static Timestamp parseTimestamp(String s, Calendar cal, Object format) throws SQLException {
        if (format instanceof DateFormat)
            return new Timestamp(parseWith(s.trim(), format).getTime());
        s = s.trim();
        try {
            Timestamp ts = s.indexOf(' ') > 0 || s.indexOf(':') > 0 ? Timestamp.valueOf(s)
                    : new Timestamp(java.sql.Date.valueOf(s).getTime());
            return cal == null ? ts : toTimestamp(ts, cal, false);
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.create("Can't parse " + s + " as a timestamp", e, 0x22007);
        }
    }
}
