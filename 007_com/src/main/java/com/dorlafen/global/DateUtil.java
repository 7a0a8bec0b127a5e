package com.dorlafen.global;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Date arithmetic and the moves of dates between time zones. */
public final class DateUtil {
    private DateUtil() {
    }

    private static final long DAY = 86400000L;

    public static DateFormatter createFormatter(String pattern, Locale locale) {
        return new DateFormatter(pattern, locale);
    }

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd", "HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy"};

    /** The date a text gives in one of the usual ISO and US forms. */
    public static Date parse(String text) throws SQLException {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < PATTERNS.length; i++) {
            Date d = new DateFormatter(PATTERNS[i], Locale.US).parse(text);
            if (d != null) {
                return d;
            }
        }
        throw ExceptionFactory.create("Can't convert " + text + " into a date.", 139264);
    }

    /** The milliseconds of the date's day (local midnight). */
    public static long dayMillis(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long toDateMillis(Date d) {
        return dayMillis(d);
    }

    /** The seconds since local midnight. */
    public static long secondsOfDay(Date d) {
        return (d.getTime() - dayMillis(d)) / 1000L;
    }

    public static long toSeconds(Date d) {
        return d.getTime() / 1000L;
    }

    public static long toMillis(Date d) {
        return d.getTime();
    }

    /** Days since 1970-01-01 (local). */
    public static long toSerial(Date d) {
        long millis = dayMillis(d) + TimeZone.getDefault().getOffset(d.getTime());
        return Math.floorDiv(millis, DAY);
    }

    /** The local time of d shown in the time zone of cal (back when toLocal is false). */
    private static long shift(Date d, Calendar cal, boolean toLocal) {
        if (cal == null) {
            return d.getTime();
        }
        long t = d.getTime();
        int diff = TimeZone.getDefault().getOffset(t) - cal.getTimeZone().getOffset(t);
        return toLocal ? t + diff : t - diff;
    }

    public static Date shiftDate(Date d, Calendar cal, boolean toLocal) {
        return d instanceof Timestamp ? convertTimestamp(d, cal, toLocal) : new Date(shift(d, cal, toLocal));
    }

    public static java.sql.Date shiftSqlDate(java.sql.Date d, Calendar cal, boolean toLocal) {
        return new java.sql.Date(shift(d, cal, toLocal));
    }

    public static Time shiftSqlTime(Time d, Calendar cal, boolean toLocal) {
        return new Time(shift(d, cal, toLocal));
    }

    public static java.sql.Date convertDate(java.sql.Date d, Calendar cal, boolean toLocal) {
        return shiftSqlDate(d, cal, toLocal);
    }

    public static Time convertTime(Time d, Calendar cal, boolean toLocal) {
        return shiftSqlTime(d, cal, toLocal);
    }

    public static Timestamp convertTimestamp(Date d, Calendar cal, boolean toLocal) {
        Timestamp t = new Timestamp(shift(d, cal, toLocal));
        if (d instanceof Timestamp) {
            t.setNanos(((Timestamp) d).getNanos());
        }
        return t;
    }
}
