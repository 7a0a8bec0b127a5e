package com.valsalia.global;

import java.sql.SQLException;

/**
 * The SQL exceptions the drivers throw.
 */
public final class SQLState {
    private SQLState() {
    }

    /**
     * The error code is the SQL state read as a hexadecimal number: 0x8000 is state 08000
     * (connection exception), 212992 (0x34000) is 34000.
     */
    public static SQLException SQLException(String message, int errorCode) {
        StringBuilder state = new StringBuilder(Integer.toHexString(errorCode).toUpperCase());
        while (state.length() < 5)
            state.insert(0, '0');
        return new SQLException(message, state.toString(), errorCode);
    }
}
