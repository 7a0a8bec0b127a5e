package com.valsalia.global;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The time source and date helpers of the driver.
 */
public final class Clock {

    private static final String[] DATE_PATTERNS = {
        "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
        "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy", "HH:mm:ss"
    };

    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static Calendar newCalendar() {
        return Calendar.getInstance();
    }

    /**
     * A date format for a pattern; a bad pattern throws IllegalArgumentException.
     */
    public static DateFormat createFormat(String pattern) {
        return new SimpleDateFormat(pattern);
    }

    /**
     * Reads a date written in one of the usual forms, the whole text being used.
     */
    public static Date parseDate(String text) throws SQLException {
        String s = text.trim();
        for (String p : DATE_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length())
                return d;
        }
        throw ErrorFactory.create("Can't parse " + text + " as a date", 0x22007);
    }

    /**
     * The same wall-clock time moved from the default zone into the calendar's zone, or back
     * when local is set.
     */
    private static long shift(long millis, Calendar cal, boolean local) {
        TimeZone from = local ? cal.getTimeZone() : TimeZone.getDefault();
        TimeZone to = local ? TimeZone.getDefault() : cal.getTimeZone();
        return millis + from.getOffset(millis) - to.getOffset(millis);
    }

    public static java.sql.Date convertDate(java.sql.Date d, Calendar cal, boolean local) {
        return new java.sql.Date(shift(d.getTime(), cal, local));
    }

    public static Time convertTime(Time t, Calendar cal, boolean local) {
        return new Time(shift(t.getTime(), cal, local));
    }

    public static Date convertDateTime(Date d, Calendar cal, boolean local) {
        if (d instanceof Timestamp) {
            Timestamp t = new Timestamp(shift(d.getTime(), cal, local));
            t.setNanos(((Timestamp) d).getNanos());
            return t;
        }
        return new Date(shift(d.getTime(), cal, local));
    }
}
