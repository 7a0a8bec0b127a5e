package com.dorlafen.global;

import java.util.Locale;

/** Makes the date formatters of the connection's date, time and timestamp formats. */
public final class FormatFactory {
    private FormatFactory() {
    }

    public static DateFormatter createFormat(String pattern, Locale locale) {
        return new DateFormatter(pattern, locale);
    }
}
