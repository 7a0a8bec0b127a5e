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
        return new SQLException(message, sqlStateOf(code), code);
    }

    /** The SQL state of a code: its hex digits, five at least. */
    public static String sqlStateOf(int code) {
        String state = Integer.toHexString(code).toUpperCase();
        while (state.length() < 5) {
            state = "0" + state;
        }
        return state;
    }

    /** The error as a warning: same message, state, code and cause. */
    public static java.sql.SQLWarning toWarning(SQLException e) {
        return new java.sql.SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
    }

    /** An exception as create builds it, with cause as its cause. */
    public static SQLException wrap(String message, Throwable cause, int code) {
        SQLException e = create(message, code);
        e.initCause(cause);
        return e;
    }

    /** An exception with message, and the SQL state, code and cause of cause. */
    public static SQLException wrap(String message, SQLException cause) {
        return new SQLException(message, cause.getSQLState(), cause.getErrorCode(), cause);
    }

    /** An exception with cause's message and cause as its cause. */
    public static SQLException wrap(Throwable cause, int code) {
        return wrap(String.valueOf(cause.getMessage()), cause, code);
    }
}
