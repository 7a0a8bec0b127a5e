package com.valsalia.global;

import java.util.Calendar;

/**
 * Calendars of the drivers' time zones, written from their callers.
 */
public final class CalendarUtils {
    private CalendarUtils() {
    }

    /**
     * A calendar of the machine's own time zone (the "local" timezone setting).
     */
    public static Calendar getLocalCalendar() {
        return Calendar.getInstance();
    }
}
