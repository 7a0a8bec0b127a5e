package com.dorlafen.global;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time patterns of columns: building them, and reading text with a column's pattern or,
 * without one, in the JDBC literal forms (yyyy-mm-dd, hh:mm:ss, yyyy-mm-dd hh:mm:ss[.f]).
 */
public final class DateFormats {

    private DateFormats() {
    }

    /** The pattern's format in locale (the platform's when null), read strictly. */
    public static SimpleDateFormat create(String pattern, Locale locale) {
        SimpleDateFormat format = locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
        format.setLenient(false);
        return format;
    }

    /** Text in a JDBC literal form: a Timestamp when it has a date and a time, else a Date or a Time. */
    public static Date parse(String text) throws SQLException {
        String s = text.trim();
        try {
            if (s.indexOf(' ') > 0)
                return Timestamp.valueOf(s);
            if (s.indexOf(':') > 0)
                return Time.valueOf(s);
            return java.sql.Date.valueOf(s);
        } catch (IllegalArgumentException e) {
            throw SqlException.create("Can't convert " + text + " to a date", 0x22007);
        }
    }

    public static java.sql.Date parseDate(String text, Calendar calendar, Object format) throws SQLException {
        return new java.sql.Date(parseWith(text, calendar, format).getTime());
    }

    public static Time parseTime(String text, Calendar calendar, Object format) throws SQLException {
        return new Time(parseWith(text, calendar, format).getTime());
    }

    public static Timestamp parseTimestamp(String text, Calendar calendar, Object format) throws SQLException {
        return new Timestamp(parseWith(text, calendar, format).getTime());
    }

    /** Reads text with format (a DateFormat), in calendar's time zone when one is given. */
    private static Date parseWith(String text, Calendar calendar, Object format) throws SQLException {
        if (!(format instanceof DateFormat))
            return parse(text);
        DateFormat df = (DateFormat) format;
        if (calendar != null) {
            df = (DateFormat) df.clone();
            df.setTimeZone(calendar.getTimeZone());
        }
        String s = text.trim();
        ParsePosition position = new ParsePosition(0);
        Date date;
        // DateFormat is not thread-safe
        synchronized (df) {
            date = df.parse(s, position);
        }
        if (date == null || position.getIndex() != s.length())
            throw SqlException.create("Can't convert " + text + " to a date", 0x22007);
        return date;
    }
}
