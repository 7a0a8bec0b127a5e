package com.valsalia.global;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Dates, times and timestamps from text in the JDBC escape forms (yyyy-mm-dd, hh:mm:ss,
 * yyyy-mm-dd hh:mm:ss[.f]) and from other dates. A calendar, where given, names the time zone
 * the wall-clock fields are read in; else the JVM's zone is used.
 */
public final class DateTimeFactory {
	private DateTimeFactory() {
	}

	/** A random value to seed counters with, as SharedAccessDatabase seeds its unique ids. */
	public static long randomSeed() {
		return java.util.concurrent.ThreadLocalRandom.current().nextLong();
	}

	/**
	 * The clock in msecs, rounded down to a multiple of resolution; SharedAccessDatabase measures its
	 * refresh interval with it.
	 */
	public static long clockTicks(int resolution) {
		long now = System.currentTimeMillis();
		return now - now % resolution;
	}

	private static Calendar calendarOf(Calendar zone) {
		return zone == null ? Calendar.getInstance() : Calendar.getInstance(zone.getTimeZone());
	}

	/** A date from its fields; a day past the month's end rolls on, so (1900, 1, 60) is 1900-03-01. */
	public static Date createDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return new Date(c.getTimeInMillis());
	}

	/** Year, month, day, hour, minute, second and nanoseconds of the text; null where it isn't one. */
	private static int[] fieldsOf(String text, boolean date, boolean time) {
		String s = text.trim();
		int[] f = new int[7];
		int pos = 0;
		try {
			if (date) {
				int d1 = s.indexOf('-', 1), d2 = s.indexOf('-', d1 + 1);
				int end = s.indexOf(' ');
				if (end < 0)
					end = s.indexOf('T');
				if (end < 0)
					end = s.length();
				f[0] = Integer.parseInt(s.substring(0, d1));
				f[1] = Integer.parseInt(s.substring(d1 + 1, d2));
				f[2] = Integer.parseInt(s.substring(d2 + 1, end));
				pos = Math.min(end + 1, s.length());
			}
			if (time && pos < s.length()) {
				String t = s.substring(pos).trim();
				String[] hms = t.split(":");
				f[3] = Integer.parseInt(hms[0]);
				f[4] = Integer.parseInt(hms[1]);
				if (hms.length > 2) {
					String sec = hms[2];
					int dot = sec.indexOf('.');
					if (dot >= 0) {
						String frac = (sec.substring(dot + 1) + "000000000").substring(0, 9);
						f[6] = Integer.parseInt(frac);
						sec = sec.substring(0, dot);
					}
					f[5] = Integer.parseInt(sec);
				}
			}
		} catch (RuntimeException e) {
			return null;
		}
		if (date && (f[1] < 1 || f[1] > 12 || f[2] < 1 || f[2] > 31) || f[3] > 23 || f[4] > 59 || f[5] > 59)
			return null;
		return f;
	}

	private static long millisOf(int[] f, Calendar zone) {
		Calendar c = calendarOf(zone);
		c.clear();
		c.set(f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
		return c.getTimeInMillis();
	}

	public static Date parseDate(String text, Calendar zone, Object format) throws SQLException {
		int[] f = fieldsOf(text, true, false);
		if (f == null)
			throw ConversionErrors.cannotConvert(text, "a date");
		return new Date(millisOf(f, zone));
	}

	public static Time parseTime(String text, Calendar zone, Object format) throws SQLException {
		int[] f = fieldsOf(text, text.indexOf('-', 1) > 0, true);
		if (f == null)
			throw ConversionErrors.cannotConvert(text, "a time");
		f[0] = 1970;
		f[1] = 1;
		f[2] = 1;
		return new Time(millisOf(f, zone));
	}

	public static Timestamp parseTimestamp(String text, Calendar zone, Object format) throws SQLException {
		int[] f = fieldsOf(text, true, true);
		if (f == null)
			throw ConversionErrors.cannotConvert(text, "a timestamp");
		Timestamp t = new Timestamp(millisOf(f, zone));
		t.setNanos(f[6]);
		return t;
	}

	public static java.util.Date parseDateTime(String text) throws SQLException {
		return parseTimestamp(text, null, null);
	}

	/** The same wall-clock fields read in the calendar's zone. */
	private static long inZone(java.util.Date value, Calendar zone) {
		if (zone == null)
			return value.getTime();
		Calendar local = Calendar.getInstance();
		local.setTime(value);
		Calendar c = calendarOf(zone);
		c.clear();
		c.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
				local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
		return c.getTimeInMillis();
	}

	public static Date toSqlDate(java.util.Date value, Calendar zone, boolean keepTime) {
		return new Date(inZone(value, zone));
	}

	public static Time toSqlTime(java.util.Date value, Calendar zone, boolean keepDate) {
		return new Time(inZone(value, zone));
	}

	public static Timestamp toSqlTimestamp(java.util.Date value, Calendar zone, boolean exact) {
		Timestamp t = new Timestamp(inZone(value, zone));
		if (value instanceof Timestamp)
			t.setNanos(((Timestamp) value).getNanos());
		return t;
	}

	/**
	 * Milliseconds of the date as the local wall clock reads them, counted as if that clock were
	 * UTC: how date-time fields store a date (days since 1899-12-30 in local time).
	 */
	public static long toMillis(java.util.Date date) {
		long t = date.getTime();
		return t + java.util.TimeZone.getDefault().getOffset(t);
	}

	/** The instant of a local wall-clock time given as toMillis gives it; the inverse of toMillis. */
	public static long fromOleMillis(long wallMillis) {
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		return wallMillis - zone.getOffset(wallMillis - zone.getOffset(wallMillis));
	}
}
