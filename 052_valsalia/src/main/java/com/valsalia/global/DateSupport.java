package com.valsalia.global;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Parses date and time text in JDBC escape form.
 */
public final class DateSupport {
    private DateSupport() {
    }

    /**
     * "yyyy-mm-dd" gives a Date, "hh:mm:ss" a Time and "yyyy-mm-dd hh:mm:ss[.f]" a Timestamp;
     * other text throws.
     */
    public static java.util.Date parseDateTime(String text) throws SQLException {
        String t = text == null ? "" : text.trim();
        try {
            if (t.indexOf(':') < 0) {
                return Date.valueOf(t);
            }
            if (t.indexOf('-') < 0) {
                return Time.valueOf(t);
            }
            return Timestamp.valueOf(t);
        } catch (IllegalArgumentException e) {
            throw SQLState.transferValueException(text, "Timestamp");
        }
    }
}
