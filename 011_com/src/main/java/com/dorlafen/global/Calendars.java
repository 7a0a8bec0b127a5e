package com.dorlafen.global;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Clock readings and the shift between true milliseconds and the local wall-clock milliseconds
 * that the database files store (a date written at 10:00 local reads back as 10:00 local).
 */
public final class Calendars {
    private Calendars() {
    }

    public static Calendar createCalendar() {
        return Calendar.getInstance();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** The clock in milliseconds, cut down to a multiple of step. */
    public static long currentTime(int step) {
        long t = System.currentTimeMillis();
        return step > 1 ? t - t % step : t;
    }

    /** A starting value for sequences that differs from run to run. */
    public static long seed() {
        return System.currentTimeMillis() ^ System.nanoTime();
    }

    /** Wall-clock milliseconds, read as UTC, to true milliseconds in the default zone. */
    public static long fromMillis(long wallMillis) {
        TimeZone zone = TimeZone.getDefault();
        long guess = wallMillis - zone.getOffset(wallMillis);
        return wallMillis - zone.getOffset(guess);
    }

    /** True milliseconds of a date to the wall-clock milliseconds of the default zone, read as UTC. */
    public static long toMillis(Date date) {
        long t = date.getTime();
        return t + TimeZone.getDefault().getOffset(t);
    }
}
