package com.dorlafen.global;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Builds the SQLExceptions and SQLWarnings of the drivers. The int is the driver's error code,
 * returned by getErrorCode; the SQL state is left to the JDBC default.
 */
public final class ExceptionFactory {
    private ExceptionFactory() {
    }

    public static SQLException create(String message, int code) {
        return new SQLException(message, null, code);
    }

    public static SQLException error(String message, int code) {
        return create(message, code);
    }

    public static SQLException newException(String message, int code) {
        return create(message, code);
    }

    public static SQLException createSQLException(String message, int code) {
        return create(message, code);
    }

    public static SQLException parseException(String message, int code) {
        return create(message, code);
    }

    /** An error with the cause's message and the given code. */
    public static SQLException create(Throwable cause, int code) {
        return createWithCause(cause.toString(), cause, code);
    }

    public static SQLException wrap(Throwable cause, int code) {
        return create(cause, code);
    }

    public static SQLException wrapException(Throwable cause, int code) {
        return create(cause, code);
    }

    public static SQLException toSQLException(Throwable cause, int code) {
        return cause instanceof SQLException ? (SQLException) cause : create(cause, code);
    }

    public static SQLException createWithCause(String message, Throwable cause, int code) {
        SQLException e = create(message, code);
        e.initCause(cause);
        return e;
    }

    /** An error with the message that keeps the cause's code and state, and chains the cause. */
    public static SQLException create(String message, SQLException cause) {
        SQLException e = new SQLException(message, cause.getSQLState(), cause.getErrorCode());
        e.initCause(cause);
        e.setNextException(cause);
        return e;
    }

    public static SQLException chain(String message, SQLException cause) {
        return create(message, cause);
    }

    public static SQLException wrap(String message, SQLException cause) {
        return create(message, cause);
    }

    /** The exception as a warning, for a failure that is reported and passed over. */
    public static SQLWarning wrap(SQLException e) {
        return toWarning(e);
    }

    public static SQLWarning warning(String message, int code) {
        return new SQLWarning(message, null, code);
    }

    /** A warning with the exception's message, state and code. */
    public static SQLWarning toWarning(SQLException e) {
        SQLWarning w = new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode());
        w.initCause(e);
        return w;
    }
}
