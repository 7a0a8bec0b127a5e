package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Makes the SQLExceptions that the driver code throws: a message and the driver's own error code,
 * with the cause chained where one is given.
 */
public final class SqlErrors {
    private SqlErrors() {
    }

    public static SQLException create(String message, int code) {
        return new SQLException(message, null, code);
    }

    public static SQLException create(String message, Throwable cause, int code) {
        SQLException e = new SQLException(message, null, code);
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }
}
