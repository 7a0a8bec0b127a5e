package com.dorlafen.global;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A date pattern with its locale: formats and parses dates, times and timestamps. */
public class DateFormatter implements java.io.Serializable {
    private final String pattern;
    private final Locale locale;
    private transient SimpleDateFormat format;

    public DateFormatter(String pattern, Locale locale) {
        this.pattern = pattern;
        this.locale = locale;
    }

    private synchronized SimpleDateFormat format() {
        if (format == null) {
            format = locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
            format.setLenient(false);
        }
        return format;
    }

    /** A formatter of the same pattern and locale, with its own parser state. */
    public DateFormatter clone() {
        return new DateFormatter(pattern, locale);
    }

    public String getPattern() {
        return pattern;
    }

    public synchronized String format(Date date) {
        return format().format(date);
    }

    /** The date the whole text gives, or null. */
    public synchronized Date parse(String text) {
        ParsePosition pos = new ParsePosition(0);
        Date d = format().parse(text.trim(), pos);
        return d != null && pos.getIndex() == text.trim().length() ? d : null;
    }
}
