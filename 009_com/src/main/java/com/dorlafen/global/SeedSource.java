package com.dorlafen.global;

import java.util.Calendar;

/**
 * The clock: the time now in milliseconds, which also seeds the id counters, and a calendar of
 * this machine's time zone.
 */
public final class SeedSource {
    private SeedSource() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static Calendar localCalendar() {
        return Calendar.getInstance();
    }
}
