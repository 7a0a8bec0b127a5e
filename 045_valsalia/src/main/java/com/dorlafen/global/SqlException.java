package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Builds the drivers' SQLExceptions. The code's hex digits are the SQL state: 0x42000 gives
 * state "42000"; the code itself is the vendor code.
 */
public final class SqlException {

    private SqlException() {
    }

    public static SQLException create(String message, int code) {
        String state = Integer.toHexString(code).toUpperCase();
        while (state.length() < 5) {
            state = "0" + state;
        }
        return new SQLException(message, state, code);
    }

    /** An exception as create builds it, with cause as its cause. */
    public static SQLException wrap(String message, Throwable cause, int code) {
        SQLException e = create(message, code);
        e.initCause(cause);
        return e;
    }

    /** An exception with cause's message and cause as its cause. */
    public static SQLException wrap(Throwable cause, int code) {
        return wrap(String.valueOf(cause.getMessage()), cause, code);
    }
}
