package com.valsalia.rowset;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The timestamps of the admin log: date and time to the second.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
