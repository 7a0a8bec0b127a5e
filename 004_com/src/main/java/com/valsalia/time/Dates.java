package com.valsalia.time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dates as the files store them: Julian day numbers (day 2440588 is 1970-01-01), the digits
 * yyyymmdd of a character key, and their year, month and day.
 */
public final class Dates {
    private static final long EPOCH_JULIAN_DAY = 2440588L;
    private static final long DAY = 86400000L;

    private Dates() {
    }

    /** The local date of a Julian day number. */
    public static Date fromLong(long julianDay) {
        Calendar c = new GregorianCalendar();
        c.clear();
        c.set(1970, Calendar.JANUARY, 1);
        c.add(Calendar.DATE, (int) (julianDay - EPOCH_JULIAN_DAY));
        return new java.sql.Date(c.getTimeInMillis());
    }

    /** The Julian day number of a date, with the time of day as its fraction. */
    public static double toJulian(Date date) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        long local = date.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return EPOCH_JULIAN_DAY + Math.floorDiv(local, DAY) + Math.floorMod(local, DAY) / (double) DAY;
    }

    /** The eight ASCII digits yyyymmdd of the date. */
    public static byte[] toKeyBytes(Date date) {
        String text = String.format("%04d%02d%02d", Integer.valueOf(getYear(date)), Integer.valueOf(getMonth(date)),
                Integer.valueOf(getDay(date)));
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    public static int getYear(Date date) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth(Date date) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }
}
