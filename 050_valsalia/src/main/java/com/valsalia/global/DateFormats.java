package com.valsalia.global;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The date, time and timestamp formats the connection properties name (FieldFormat). */
public class DateFormats {
	private DateFormats() {
	}

	/** A format for the pattern in the locale (the default one when none); null for no pattern. */
	public static SimpleDateFormat getFormat(String pattern, Locale locale) {
		if (pattern == null)
			return null;
		return locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
	}
}
