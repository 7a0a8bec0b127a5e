package com.valsalia.data;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Dates as Julian day numbers (day 2440588 is 1970-01-01) in the proleptic Gregorian calendar.
 */
public final class JulianDate {
	private static final long EPOCH_DAY_OFFSET = 2440588L;

	private JulianDate() {
	}

	public static java.sql.Date fromJulianDay(long julianDay) {
		return java.sql.Date.valueOf(LocalDate.ofEpochDay(julianDay - EPOCH_DAY_OFFSET));
	}

	public static long toJulianDay(java.util.Date date) {
		LocalDate d = date instanceof java.sql.Date ? ((java.sql.Date) date).toLocalDate()
				: date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		return d.toEpochDay() + EPOCH_DAY_OFFSET;
	}
}
