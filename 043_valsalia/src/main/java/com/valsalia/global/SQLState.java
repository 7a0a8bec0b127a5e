package com.valsalia.global;

import java.sql.SQLException;

/**
 * Builds the driver's SQLExceptions from its integer error codes. A code is the SQLState's five
 * characters read as hex digits: 0x60000 gives "60000", 0xB0100 gives "B0100".
 */
public final class SQLState {

    private SQLState() {
    }

    /** Java major version of the running VM. */
    public static final int currentVMVersion = Runtime.version().feature();

    public static String getSqlState(int code) {
        String s = Integer.toHexString(code).toUpperCase();
        while (s.length() < 5)
            s = "0" + s;
        return s;
    }

    public static SQLException SQLException(String message, int code) {
        return new SQLException(message, getSqlState(code), code);
    }

    /**
     * The message defaults to the cause's own message when none is given.
     */
    public static SQLException SQLException(String message, Throwable cause, int code) {
        if (message == null && cause != null)
            message = cause.toString();
        return new SQLException(message, getSqlState(code), code, cause);
    }
}
