package com.valsalia.global;

import java.sql.SQLException;

/**
 * Builds the driver's SQLExceptions. An error code is its SQLSTATE read as hex digits: 0x22000 is
 * "22000", 0x42F11 is "42F11".
 */
public final class SQLState {
    private SQLState() {
    }

    /**
     * The SQLSTATE of an error code: its five hex digits, upper case.
     */
    public static String toSqlState(int code) {
        return String.format("%05X", code & 0xfffff);
    }

    public static SQLException SQLException(String message, int code) {
        return new SQLException(message, toSqlState(code), code);
    }

    public static SQLException SQLException(String message, Throwable cause, int code) {
        return new SQLException(message, toSqlState(code), code, cause);
    }
}
