package com.valsalia.util;

import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.JulianFields;

/**
 * Dates as Julian day numbers.
 */
public final class JulianDate {
	private JulianDate() {
	}

	public static Date fromJulianDay(long julianDay) {
		return Date.valueOf(LocalDate.MIN.with(JulianFields.JULIAN_DAY, julianDay));
	}

	public static long toJulianDay(java.util.Date date) {
		LocalDate d = date instanceof Date ? ((Date) date).toLocalDate() : new Date(date.getTime()).toLocalDate();
		return d.getLong(JulianFields.JULIAN_DAY);
	}
}
