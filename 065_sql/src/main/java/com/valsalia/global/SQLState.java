package com.valsalia.global;

import java.sql.SQLException;

/**
 * The drivers of this release and their URLs, and the SQL exceptions they throw.
 */
public final class SQLState {
    // columns of a DRIVERS row
    public static final int URL_OFFSET = 1;
    public static final int CLASS_OFFSET = 2;

    /**
     * A driver's type is the position of its row. The DBF driver a user registers (type 1) hands
     * local connections on to the embedded driver of the next row.
     */
    public static final String[][] DRIVERS = {
        {"hxtt:remote", "jdbc:hxtt:remote:", "com.valsalia.sql.remote.RemoteDriver"},
        {"DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver"},
        {"hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver"},
    };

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
