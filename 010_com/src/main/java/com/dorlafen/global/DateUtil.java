package com.dorlafen.global;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates moved between the default time zone and a calendar's.
 */
public final class DateUtil {
    private DateUtil() {
    }

    /**
     * The instant whose fields in TO's zone are those MILLIS has in FROM's zone.
     */
    private static long shift(long millis, Calendar from, Calendar to) {
        from.setTimeInMillis(millis);
        to.clear();
        to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
                from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
        to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
        return to.getTimeInMillis();
    }

    /**
     * MILLIS moved into CAL's zone, or with TOLOCAL from CAL's zone into the default one. A null
     * calendar leaves it.
     */
    private static long convert(long millis, Calendar cal, boolean toLocal) {
        if (cal == null) {
            return millis;
        }
        Calendar local = Calendar.getInstance();
        Calendar other = (Calendar) cal.clone();
        return toLocal ? shift(millis, other, local) : shift(millis, local, other);
    }

    public static java.sql.Date convertSqlDate(java.sql.Date d, Calendar cal, boolean toLocal) {
        return d == null ? null : new java.sql.Date(convert(d.getTime(), cal, toLocal));
    }

    public static java.sql.Date convertDate(java.sql.Date d, Calendar cal, boolean toLocal) {
        return convertSqlDate(d, cal, toLocal);
    }

    public static Date convertDate(Date d, Calendar cal, boolean toLocal) {
        if (d instanceof java.sql.Date) {
            return convertSqlDate((java.sql.Date) d, cal, toLocal);
        }
        return convertTimestamp(d, cal, toLocal);
    }

    public static Time convertTime(Time t, Calendar cal, boolean toLocal) {
        return t == null ? null : new Time(convert(t.getTime(), cal, toLocal));
    }

    public static Timestamp convertTimestamp(Date d, Calendar cal, boolean toLocal) {
        if (d == null) {
            return null;
        }
        Timestamp r = new Timestamp(convert(d.getTime(), cal, toLocal));
        if (d instanceof Timestamp) {
            r.setNanos(((Timestamp) d).getNanos());
        }
        return r;
    }

    public static long toMillis(Date d) {
        return d.getTime();
    }

    /** The start of D's day in the default zone. */
    public static long dayMillis(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The seconds since the start of D's day in the default zone. */
    public static long secondsOfDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
    }
}
