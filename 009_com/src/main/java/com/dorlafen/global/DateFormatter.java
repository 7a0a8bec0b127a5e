package com.dorlafen.global;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date pattern shared between threads: each format call takes the formatter in turn.
 */
public class DateFormatter {
    private final SimpleDateFormat format;

    public DateFormatter(String pattern) {
        format = new SimpleDateFormat(pattern);
    }

    public synchronized String format(Date date) {
        return format.format(date);
    }
}
