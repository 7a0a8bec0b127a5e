package com.dorlafen.global;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Builds the drivers' exceptions. An error code is the SQL state read as a hexadecimal number:
 * 0x42000 (270336) is state 42000, 0x0A000 (40960) is state 0A000.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    /** The five-character SQL state of an error code. */
    public static String getSqlState(int code) {
        String state = Integer.toHexString(code).toUpperCase();
        while (state.length() < 5) {
            state = "0" + state;
        }
        return state;
    }

    public static SQLException create(String message, int code) {
        return new SQLException(message, getSqlState(code), code);
    }

    public static SQLException create(Throwable cause, int code) {
        return create(String.valueOf(cause), cause, code);
    }

    public static SQLException create(String message, Throwable cause, int code) {
        SQLException e = create(message, code);
        e.initCause(cause);
        return e;
    }

    /** A new exception with the given message that keeps the state and code of CAUSE. */
    public static SQLException create(String message, SQLException cause) {
        SQLException e = new SQLException(message, cause.getSQLState(), cause.getErrorCode());
        e.initCause(cause);
        return e;
    }

    public static SQLException createError(String message, int code) {
        return create(message, code);
    }

    public static SQLException createError(Throwable cause, int code) {
        return create(cause, code);
    }

    public static SQLException createException(String message, int code) {
        return create(message, code);
    }

    public static SQLException createSQLException(String message, int code) {
        return create(message, code);
    }

    public static SQLException newSQLException(String message, int code) {
        return create(message, code);
    }

    public static SQLException newError(String message, int code) {
        return create(message, code);
    }

    public static SQLException createWithCause(String message, Throwable cause, int code) {
        return create(message, cause, code);
    }

    public static SQLException wrap(Throwable cause, int code) {
        return cause instanceof SQLException ? (SQLException) cause : create(cause, code);
    }

    public static SQLException wrap(String message, SQLException cause) {
        return create(message, cause);
    }

    public static SQLException wrapError(Throwable cause, int code) {
        return wrap(cause, code);
    }

    public static SQLException wrapError(String message, SQLException cause) {
        return create(message, cause);
    }

    public static SQLException wrapException(Throwable cause, int code) {
        return wrap(cause, code);
    }

    public static SQLException wrapException(String message, Throwable cause, int code) {
        return create(message, cause, code);
    }

    public static SQLWarning createWarning(String message, int code) {
        return new SQLWarning(message, getSqlState(code), code);
    }

    public static SQLWarning toWarning(SQLException e) {
        SQLWarning w = new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode());
        w.initCause(e);
        return w;
    }

    /** A value that can't be turned into the wanted kind of value (state 22018). */
    public static SQLException mismatch(Object value, String wanted) {
        String kind = value == null ? "null" : value.getClass().getName();
        return create("Can't convert " + kind + " value " + value + " to " + wanted, 0x22018);
    }
}
