package com.valsalia.global;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates and times as field arrays, in GMT like the rest of the date code: year, month (1-12), day,
 * hour, minute, second, millisecond, and in slot 7 the parts present (DATE_PART, TIME_PART).
 */
public class DateTimeFields {
    public static final int DATE_PART = 1;
    public static final int TIME_PART = 2;

    private static final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    /** The calendar's time in milliseconds. */
    public static long getMillis(Calendar c) {
        return c.getTimeInMillis();
    }

    /** The date at GMT midnight; a year of 0 or less is astronomical (0 is 1 BC). */
    public static java.sql.Date createDate(int year, int month, int day) {
        synchronized (calendar) {
            calendar.clear();
            if (year <= 0) {
                calendar.set(Calendar.ERA, java.util.GregorianCalendar.BC);
                year = 1 - year;
            }
            calendar.set(year, month - 1, day);
            return new java.sql.Date(calendar.getTimeInMillis());
        }
    }

    /** The fields of a date; a java.sql.Date has only its date part, a Time only its time part. */
    public static int[] toFields(Date date) {
        int[] f = new int[8];
        synchronized (calendar) {
            calendar.setTime(date);
            f[0] = calendar.get(Calendar.YEAR);
            f[1] = calendar.get(Calendar.MONTH) + 1;
            f[2] = calendar.get(Calendar.DAY_OF_MONTH);
            f[3] = calendar.get(Calendar.HOUR_OF_DAY);
            f[4] = calendar.get(Calendar.MINUTE);
            f[5] = calendar.get(Calendar.SECOND);
            f[6] = calendar.get(Calendar.MILLISECOND);
        }
        f[7] = date instanceof java.sql.Date ? DATE_PART : date instanceof java.sql.Time ? TIME_PART : DATE_PART | TIME_PART;
        return f;
    }

    /**
     * The fields of text such as "2008-12-09", "10:30:00.5" or both separated by a space; a sign
     * before the text negates every field.
     */
    public static int[] parseFields(String text) throws SQLException {
        int[] f = new int[8];
        String s = text == null ? "" : text.trim();
        int sign = 1;
        if (s.startsWith("-")) {
            sign = -1;
            s = s.substring(1);
        } else if (s.startsWith("+")) {
            s = s.substring(1);
        }
        try {
            String[] parts = s.split("\\s+");
            if (parts.length == 0 || parts.length > 2 || s.length() == 0) throw new NumberFormatException();
            for (int p = 0; p < parts.length; p++) {
                if (parts[p].indexOf(':') >= 0) {
                    if ((f[7] & TIME_PART) != 0) throw new NumberFormatException();
                    String[] t = parts[p].split(":");
                    if (t.length > 3) throw new NumberFormatException();
                    f[3] = Integer.parseInt(t[0]);
                    if (t.length > 1) f[4] = Integer.parseInt(t[1]);
                    if (t.length > 2) {
                        String sec = t[2];
                        int dot = sec.indexOf('.');
                        if (dot >= 0) {
                            String frac = (sec.substring(dot + 1) + "000").substring(0, 3);
                            f[6] = Integer.parseInt(frac);
                            sec = sec.substring(0, dot);
                        }
                        f[5] = Integer.parseInt(sec);
                    }
                    f[7] |= TIME_PART;
                } else {
                    if ((f[7] & DATE_PART) != 0) throw new NumberFormatException();
                    String[] d = parts[p].split("[-/]");
                    if (d.length != 3) throw new NumberFormatException();
                    f[0] = Integer.parseInt(d[0]);
                    f[1] = Integer.parseInt(d[1]);
                    f[2] = Integer.parseInt(d[2]);
                    f[7] |= DATE_PART;
                }
            }
        } catch (NumberFormatException e) {
            throw SQLState.SQLException("Can't parse " + text + " as a date or time", e, 270336);
        }
        for (int i = 0; i < 7; i++) f[i] *= sign;
        return f;
    }

    /**
     * The date of the fields, fields past their range carrying into the next (month 13 is January
     * of the next year); a java.sql.Date when only the date part is present, a Time when only the
     * time part is, else a Timestamp.
     */
    public static Date fromFields(int[] f) {
        long millis;
        synchronized (calendar) {
            calendar.clear();
            calendar.setLenient(true);
            calendar.set(f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
            calendar.set(Calendar.MILLISECOND, f[6]);
            millis = calendar.getTimeInMillis();
        }
        if (f[7] == DATE_PART) return new java.sql.Date(millis);
        if (f[7] == TIME_PART) return new java.sql.Time(millis);
        return new java.sql.Timestamp(millis);
    }
}
