package com.dorlafen.global;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates between time zones: a stored wall-clock time (milliseconds as the local clock shows them)
 * and the instant it stands for, and a value read in this machine's zone shifted into a
 * connection's calendar zone.
 */
public final class DateUtil {
	private DateUtil() {
	}

	/** The instant at which this machine's clock shows the wall-clock time. */
	public static Date toDate(long wallMillis) {
		return new Date(wallMillis - TimeZone.getDefault().getOffset(wallMillis));
	}

	/** The wall-clock time this machine's clock shows at the date's instant. */
	public static long toMillis(Date date) {
		long t = date.getTime();
		return t + TimeZone.getDefault().getOffset(t);
	}

	/**
	 * The instant at which the calendar's zone shows what this machine's zone shows at millis;
	 * reverse shifts the other way.
	 */
	private static long shift(long millis, Calendar calendar, boolean reverse) {
		long delta = TimeZone.getDefault().getOffset(millis) - calendar.getTimeZone().getOffset(millis);
		return reverse ? millis - delta : millis + delta;
	}

	public static java.sql.Date convertDate(java.sql.Date date, Calendar calendar, boolean reverse) {
		return new java.sql.Date(shift(date.getTime(), calendar, reverse));
	}

	public static java.sql.Time convertTime(java.sql.Time time, Calendar calendar, boolean reverse) {
		return new java.sql.Time(shift(time.getTime(), calendar, reverse));
	}

	/** A timestamp keeps its nanoseconds. */
	public static Date convertDateTime(Date date, Calendar calendar, boolean reverse) {
		long t = shift(date.getTime(), calendar, reverse);
		if (date instanceof java.sql.Timestamp) {
			java.sql.Timestamp ts = new java.sql.Timestamp(t);
			ts.setNanos(((java.sql.Timestamp) date).getNanos());
			return ts;
		}
		return new Date(t);
	}
}
