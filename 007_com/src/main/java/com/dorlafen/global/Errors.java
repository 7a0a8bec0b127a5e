package com.dorlafen.global;

import java.sql.SQLException;
import java.sql.SQLWarning;

/** The engine's errors, as ExceptionFactory builds them. */
public final class Errors {
    private Errors() {
    }

    public static SQLException error(String message, int code) {
        return ExceptionFactory.create(message, code);
    }

    public static SQLException create(String message, int code) {
        return ExceptionFactory.create(message, code);
    }

    public static SQLException errorWithCause(String message, Throwable cause, int code) {
        return ExceptionFactory.createWithCause(message, cause, code);
    }

    public static SQLException wrap(Throwable cause, int code) {
        return ExceptionFactory.create(cause, code);
    }

    public static SQLWarning toWarning(SQLException e) {
        return ExceptionFactory.toWarning(e);
    }
}
