package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Conversions of catalog values, as ValueParser converts them.
 */
public final class Convert {

    private Convert() {
    }

    public static boolean toBoolean(Object value, String encoding) throws SQLException {
        return ValueParser.toBoolean(value, encoding);
    }

    public static int toInt(Object value, String encoding) throws SQLException {
        return ValueParser.toInt(value, encoding);
    }

    public static String toText(Object value, String encoding) throws SQLException {
        return ValueParser.toText(value, encoding);
    }

    /** A packed row id (page number and slot in 32 bits) as an Integer. */
    public static Integer toInteger(long rowId) {
        return Integer.valueOf((int) rowId);
    }
}
