package com.valsalia.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Times and timestamps as counts of milliseconds.
 */
public final class TimeUtil {
	private TimeUtil() {
	}

	/** The time of day millis milliseconds after midnight. */
	public static Time timeOf(int millis) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
		c.add(Calendar.MILLISECOND, millis);
		return new Time(c.getTimeInMillis());
	}

	/** Milliseconds since midnight of a time of day. */
	public static int millisOfDay(java.util.Date time) {
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		return ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000
				+ c.get(Calendar.MILLISECOND);
	}

	public static Timestamp timestampOf(long millis) {
		return new Timestamp(millis);
	}

	public static long toMillis(java.util.Date timestamp) {
		return timestamp.getTime();
	}
}
