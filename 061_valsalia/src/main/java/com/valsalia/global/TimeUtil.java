package com.valsalia.global;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Clock and calendar helpers (in no file), written from their callers: the table handle seeds its
 * ids from the clock, and the loaders that copy rows from a result set shift its dates to the
 * connection's calendar, keeping the wall-clock fields the value shows in the default time zone
 * (in GMT when isGMT is set).
 */
public class TimeUtil {

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static java.sql.Date adjustDate(java.sql.Date value, Calendar calendar, boolean isGMT) {
        Calendar c = shift(value, calendar, isGMT);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new java.sql.Date(c.getTimeInMillis());
    }

    public static Time adjustTime(Time value, Calendar calendar, boolean isGMT) {
        Calendar c = shift(value, calendar, isGMT);
        c.set(1970, Calendar.JANUARY, 1);
        return new Time(c.getTimeInMillis());
    }

    public static Timestamp adjustTimestamp(Date value, Calendar calendar, boolean isGMT) {
        Timestamp t = new Timestamp(shift(value, calendar, isGMT).getTimeInMillis());
        if (value instanceof Timestamp) {
            t.setNanos(((Timestamp) value).getNanos());
        }
        return t;
    }

    /** The calendar's zone holding the fields the value shows in the default zone (or GMT). */
    private static Calendar shift(Date value, Calendar calendar, boolean isGMT) {
        Calendar from = Calendar.getInstance(isGMT ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        from.setTime(value);
        Calendar to = (Calendar) calendar.clone();
        to.clear();
        to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
                from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
        to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
        return to;
    }
}
