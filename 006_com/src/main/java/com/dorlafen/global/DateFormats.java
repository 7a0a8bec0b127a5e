package com.dorlafen.global;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

	/**
	 * A formatter of the pattern, in the locale's symbols where one is given, else the default
	 * locale's.
	 */
	public static SimpleDateFormat newFormat(String pattern, Locale locale) {
		return locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
	}
}
