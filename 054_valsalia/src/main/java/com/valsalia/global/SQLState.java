package com.valsalia.global;

import java.sql.SQLException;

/**
 * Builds the driver's SQLExceptions: the message with the vendor code, and the cause where one is given.
 */
public final class SQLState {

    private SQLState() {
    }

    public static SQLException SQLException(String message, int vendorCode) {
        return new SQLException(message, null, vendorCode);
    }

    public static SQLException SQLException(String message, Throwable cause, int vendorCode) {
        return new SQLException(message, null, vendorCode, cause);
    }
}
