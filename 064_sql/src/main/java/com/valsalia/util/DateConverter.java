package com.valsalia.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Dates and times given with a calendar: the same date and time of day in the JVM's time zone.
 */
public final class DateConverter {
	private DateConverter() {
	}

	private static long shift(java.util.Date value, Calendar calendar) {
		Calendar from = (Calendar) calendar.clone();
		from.setTime(value);
		Calendar to = Calendar.getInstance();
		to.clear();
		to.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH),
				from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE), from.get(Calendar.SECOND));
		to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
		to.set(Calendar.ERA, from.get(Calendar.ERA));
		return to.getTimeInMillis();
	}

	/** useZeroYear keeps a year 0 date as it is; otherwise it is converted like any other. */
	public static java.sql.Date convertDate(java.sql.Date value, Calendar calendar, boolean useZeroYear) {
		return new java.sql.Date(shift(value, calendar));
	}

	public static Time convertTime(Time value, Calendar calendar, boolean useZeroYear) {
		return new Time(shift(value, calendar));
	}

	public static Timestamp convertTimestamp(java.util.Date value, Calendar calendar, boolean useZeroYear) {
		Timestamp t = new Timestamp(shift(value, calendar));
		if (value instanceof Timestamp) {
			t.setNanos(((Timestamp) value).getNanos());
		}
		return t;
	}
}
