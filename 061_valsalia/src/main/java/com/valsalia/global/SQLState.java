package com.valsalia.global;

import java.sql.SQLException;

/**
 * The SQL exceptions the drivers raise. An error code is its SQL state read as a hexadecimal
 * number: 270336 (0x42000) is state 42000.
 */
public final class SQLState {

    /**
     * The running Java version as the drivers compare it: 1.4 is 14, Java 17 is 170.
     */
    public static final int currentVMVersion = vmVersion(System.getProperty("java.specification.version"));

    private SQLState() {
    }

    private static int vmVersion(String spec) {
        String[] parts = spec.split("\\.");
        int major = Integer.parseInt(parts[0]);
        return major == 1 ? 10 + Integer.parseInt(parts[1]) : major * 10;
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
