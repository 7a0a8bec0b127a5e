package com.valsalia.global;

import java.sql.SQLException;

/**
 * The SQL exceptions the drivers raise. An error code is its SQL state read as a hexadecimal
 * number: 270336 (0x42000) is state 42000.
 */
public final class SQLState {

    private SQLState() {
    }

    private static String state(int errorCode) {
        String hex = Integer.toHexString(errorCode).toUpperCase();
        while (hex.length() < 5) {
            hex = "0" + hex;
        }
        return hex;
    }

    public static SQLException SQLException(String message, int errorCode) {
        return new SQLException(message, state(errorCode), errorCode);
    }

    /**
     * The same exception with the failure that caused it.
     */
    public static SQLException SQLException(String message, Throwable cause, int errorCode) {
        return new SQLException(message, state(errorCode), errorCode, cause);
    }
}
