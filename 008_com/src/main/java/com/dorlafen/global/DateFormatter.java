package com.dorlafen.global;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date pattern that parses and formats; with no pattern it takes the locale's own date and
 * time pattern.
 */
public class DateFormatter extends SimpleDateFormat {
    private static final long serialVersionUID = 1L;

    public DateFormatter(String pattern) {
        super(pattern);
    }

    private DateFormatter(String pattern, Locale locale) {
        super(pattern, locale);
    }

    public static DateFormatter create(String pattern, Locale locale, TimeZone zone) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        if (pattern == null) {
            pattern = ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                    locale)).toPattern();
        }
        DateFormatter formatter = new DateFormatter(pattern, locale);
        if (zone != null) {
            formatter.setTimeZone(zone);
        }
        return formatter;
    }

    public String pattern() {
        return toPattern();
    }
}
