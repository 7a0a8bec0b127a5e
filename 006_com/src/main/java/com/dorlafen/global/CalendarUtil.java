package com.dorlafen.global;

import java.util.Calendar;

/**
 * Calendars for reading and writing dates.
 */
public final class CalendarUtil {
	private CalendarUtil() {
	}

	/**
	 * A calendar of the default time zone and locale.
	 */
	public static Calendar newCalendar() {
		return Calendar.getInstance();
	}
}
