package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Builds the drivers' SQLExceptions. An error code is a SQLSTATE written as a hexadecimal number
 * (139264 = 0x22000 gives "22000"), and the exception carries both.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static SQLException create(String message, int code) {
        return new SQLException(message, sqlState(code), code);
    }

    /** The error's own text becomes the message, and the error stays attached. */
    public static SQLException create(Throwable cause, int code) {
        return fromException(cause, code);
    }

    public static SQLException createException(String message, int code) {
        return create(message, code);
    }

    /** The cause's own text becomes the message, and the cause stays attached. */
    public static SQLException fromException(Throwable cause, int code) {
        SQLException e = create(String.valueOf(cause), code);
        e.initCause(cause);
        return e;
    }

    /** An SQLException is handed back as it is; any other error is turned into one. */
    public static SQLException wrap(Throwable cause, int code) {
        if (cause instanceof SQLException)
            return (SQLException) cause;
        return fromException(cause, code);
    }

    static String sqlState(int code) {
        StringBuilder state = new StringBuilder(Integer.toHexString(code).toUpperCase());
        while (state.length() < 5)
            state.insert(0, '0');
        return state.toString();
    }

    /** The message given, with the error attached as its cause. */
    public static SQLException create(String message, Throwable cause, int code) {
        SQLException e = create(message, code);
        e.initCause(cause);
        return e;
    }
}
