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
        return new SQLException(message, getSqlState(code), code);
    }

    public static SQLException create(String message, Throwable cause, int code) {
        SQLException e = create(message, code);
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    public static SQLException create(String message, Throwable cause) {
        return create(message, cause, 0);
    }

    /** An SQLException is handed back as it is; any other error becomes one with its text. */
    public static SQLException wrap(Throwable cause, int code) {
        if (cause instanceof SQLException) {
            return (SQLException) cause;
        }
        return create(cause.toString(), cause, code);
    }

    /** The SQLState the driver reports with an error code: none is kept beside the codes. */
    public static String getSqlState(int code) {
        return null;
    }
}
