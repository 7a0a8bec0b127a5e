package com.dorlafen.global;

import java.sql.SQLException;

/** The engine's errors, as ExceptionFactory builds them. */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static SQLException create(String message, int code) {
        return ExceptionFactory.create(message, code);
    }
}
