package com.dorlafen.global;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Calendars and date fields. A field array holds year, month, day, hour, minute, second,
 * millisecond and, last, flags: 1 when it has a date part, 2 when it has a time part.
 */
public final class CalendarUtil {
    private CalendarUtil() {
    }

    private static final Calendar SHARED = new GregorianCalendar();

    /** The shared calendar of the default zone; callers lock it while they use it. */
    public static Calendar getCalendar() {
        return SHARED;
    }

    public static Calendar getLocalCalendar() {
        return SHARED;
    }

    /** A new calendar of the default zone. */
    public static Calendar getInstance() {
        return new GregorianCalendar();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long toMillis(Calendar cal) {
        return cal.getTimeInMillis();
    }

    /** The date of YEAR, MONTH (1-12) and DAY. */
    public static java.sql.Date newDate(int year, int month, int day) {
        Calendar c = new GregorianCalendar();
        c.clear();
        c.set(year, month - 1, day);
        return new java.sql.Date(c.getTimeInMillis());
    }

    public static int[] toFields(Date d) {
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND),
            d instanceof java.sql.Date ? 1 : d instanceof java.sql.Time ? 2 : 3};
    }

    /** The fields of "yyyy-mm-dd", "hh:mm:ss" or "yyyy-mm-dd hh:mm:ss[.fff]". */
    public static int[] parseFields(String s) {
        int[] f = new int[8];
        s = s.trim();
        String date = null;
        String time = null;
        int space = s.indexOf(' ');
        if (space > 0) {
            date = s.substring(0, space);
            time = s.substring(space + 1).trim();
        } else if (s.indexOf(':') >= 0) {
            time = s;
        } else {
            date = s;
        }
        if (date != null) {
            String[] p = date.split("[-/]");
            for (int i = 0; i < 3 && i < p.length; i++) {
                f[i] = Integer.parseInt(p[i].trim());
            }
            f[7] |= 1;
        }
        if (time != null) {
            String[] p = time.split("[:.]");
            for (int i = 0; i < 4 && i < p.length; i++) {
                String v = p[i].trim();
                if (i == 3) {
                    v = (v + "000").substring(0, 3);
                }
                f[3 + i] = Integer.parseInt(v);
            }
            f[7] |= 2;
        }
        return f;
    }

    /** The date of the fields, out-of-range fields carried over; flags tell its kind. */
    public static Date toDate(int[] f) {
        Calendar c = new GregorianCalendar();
        c.setLenient(true);
        c.clear();
        c.set(f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
        c.set(Calendar.MILLISECOND, f[6]);
        long millis = c.getTimeInMillis();
        switch (f[7]) {
        case 1:
            return new java.sql.Date(millis);
        case 2:
            return new java.sql.Time(millis);
        default:
            return new java.sql.Timestamp(millis);
        }
    }
}
