package com.dorlafen.global;

import java.sql.SQLException;

/**
 * The engine's SQLExceptions, built as SqlException.create builds them.
 */
public final class ErrorFactory {

    private ErrorFactory() {
    }

    public static SQLException create(String message, int code) {
        return SqlException.create(message, code);
    }
}
