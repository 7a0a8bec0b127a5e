/*
 * Shared formatters for date-time and date-only patterns. SimpleDateFormat is not thread-safe, so
 * each helper locks its own formatter instance while formatting.
 */
package com.dorlafen.global;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormats {
    /**
     * Code that uses these public fields directly must also synchronize on them, as the helpers
     * below do.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDateTime(Date date) {
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(date);
        }
    }

    public static String formatDate(Date date){
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }
}
