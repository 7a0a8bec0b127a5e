package com.valsalia.global;

import java.sql.SQLException;

/**
 * The driver table and the exceptions that the drivers throw.
 */
public class SQLState {
    /**
     * One row per driver type: subprotocol, URL prefix, driver class. A driver's type is the
     * position of its row; a driver that a user registers is followed by the embedded driver that
     * takes its local connections.
     */
    public static final String[][] Driver_Infos = {
        { "hxtt:remote", "jdbc:hxtt:remote:", "com.valsalia.sql.remote.RemoteDriver" },
        { "DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver" },
        { "hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver" },
        { "Text", "jdbc:text:", "com.valsalia.sql.text.TextDriver" },
        { "hxtt:text", "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver" },
    };

    /** An exception with the message and the driver's error code. */
    public static SQLException SQLException(String reason, int vendorCode) {
        return new SQLException(reason, null, vendorCode);
    }

    /** An exception with the message, its cause and the driver's error code. */
    public static SQLException SQLException(String reason, Throwable cause, int vendorCode) {
        return new SQLException(reason, null, vendorCode, cause);
    }
}
