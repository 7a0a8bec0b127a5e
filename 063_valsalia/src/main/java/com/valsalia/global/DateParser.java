package com.valsalia.global;

import java.sql.SQLException;

/**
 * Turns a date, time or timestamp literal into its value.
 */
public final class DateParser {
    private DateParser() {
    }

    public static java.util.Date parse(String text) throws SQLException {
        return DateConverter.parseDate(text);
    }
}
