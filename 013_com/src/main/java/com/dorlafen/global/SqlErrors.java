package com.dorlafen.global;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The SQL exceptions and warnings of the driver. An error code is the SQL state read as a
 * hexadecimal number: 212992 (0x34000) is state 34000, 139299 (0x22023) is 22023.
 */
public final class SqlErrors {
    private SqlErrors() {
    }

    public static SQLException create(String message, int errorCode) {
        return new SQLException(message, state(errorCode), errorCode);
    }

    /** A new exception with the message, keeping the state and code of the cause, chained after it. */
    public static SQLException create(String message, SQLException cause) {
        SQLException e = new SQLException(message, cause.getSQLState(), cause.getErrorCode(), cause);
        e.setNextException(cause);
        return e;
    }

    public static SQLException create(String message, Throwable cause, int errorCode) {
        return new SQLException(message, state(errorCode), errorCode, cause);
    }

    public static SQLWarning warning(String message, int errorCode) {
        return new SQLWarning(message, state(errorCode), errorCode);
    }

    static String state(int errorCode) {
        String state = Integer.toHexString(errorCode).toUpperCase();
        while (state.length() < 5) {
            state = "0" + state;
        }
        return state;
    }
}
