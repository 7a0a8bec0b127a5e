package com.dorlafen.global;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats and the parsing of dates, times and timestamps.
 */
public final class DateTimeUtil {
    private DateTimeUtil() {
    }

    public static SimpleDateFormat createFormat(String pattern, Locale locale) {
        SimpleDateFormat f = locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
        f.setLenient(false);
        return f;
    }

    /** A date, time or timestamp, by the form of the text. */
    public static Object parse(String s) throws SQLException {
        s = s.trim();
        try {
            if (s.indexOf(':') < 0) {
                return java.sql.Date.valueOf(s);
            }
            if (s.indexOf('-') < 0) {
                return Time.valueOf(s);
            }
            return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.create("Can't parse '" + s + "' as a date/time value", 0x22007);
        }
    }

    private static long parseWith(String s, Object format) throws SQLException {
        if (format instanceof java.text.DateFormat) {
            ParsePosition pos = new ParsePosition(0);
            Date d = ((java.text.DateFormat) format).parse(s.trim(), pos);
            if (d != null) {
                return d.getTime();
            }
            throw ErrorFactory.create("Can't parse '" + s + "' with " + ((SimpleDateFormat) format).toPattern(), 0x22007);
        }
        Object v = parse(s);
        return ((Date) v).getTime();
    }

    public static java.sql.Date parseDate(String s, String encoding, Object format) throws SQLException {
        return new java.sql.Date(parseWith(s, format));
    }

    public static Time parseTime(String s, String encoding, Object format) throws SQLException {
        return new Time(parseWith(s, format));
    }

    public static Timestamp parseTimestamp(String s, String encoding, Object format) throws SQLException {
        return new Timestamp(parseWith(s, format));
    }
}
