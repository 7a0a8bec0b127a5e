package com.valsalia.global;

import java.sql.SQLException;

/**
 * Builds the driver's exceptions. The int code carries the SQL state in its hex digits (0x22000
 * is state 22000) and is the vendor error code as well.
 */
public final class ErrorFactory {

    private ErrorFactory() {
    }

    private static String state(int code) {
        String s = Integer.toHexString(code).toUpperCase();
        while (s.length() < 5)
            s = "0" + s;
        return s;
    }

    public static SQLException create(String message, int code) {
        return new SQLException(message, state(code), code);
    }

    /** The value couldn't be turned into the named kind of value. */
    public static SQLException create(Object value, String kind) {
        return create("Failed to convert " + (value == null ? "null" : value.getClass().getName()) + " into " + kind,
                0x22000);
    }

    public static SQLException createException(String message, int code) {
        return create(message, code);
    }

    public static SQLException newException(String message, int code) {
        return create(message, code);
    }

    public static SQLException conversionError(Object value, String kind) {
        return create(value, kind);
    }

    /** An SQLException with the message that has the cause behind it. */
    public static SQLException wrap(String message, Throwable cause) {
        if (cause instanceof SQLException) {
            SQLException e = (SQLException) cause;
            SQLException w = new SQLException(message, e.getSQLState(), e.getErrorCode());
            w.initCause(e);
            return w;
        }
        SQLException w = create(message, 0x60000);
        w.initCause(cause);
        return w;
    }
}
