package com.dorlafen.global;

import java.util.Locale;

/** A date pattern the DBF and XML tables parse values with. */
public class DatePattern extends DateFormatter {
    public DatePattern(String pattern, Locale locale) {
        super(pattern, locale);
    }
}
