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

    /** A warning with the message and the driver's error code. */
    public static java.sql.SQLWarning SQLWarning(String reason, int vendorCode) {
        return new java.sql.SQLWarning(reason, null, vendorCode);
    }

    /** CR LF, the line end that text tables use whenever the declared one is made of CR and LF. */
    public static final byte[] CRLF = { '\r', '\n' };

    private static final byte[] EOL = System.lineSeparator().getBytes();

    /** This system's line end; the same array on every call, so callers may compare it by identity. */
    public static byte[] getEOL() {
        return EOL;
    }

    /** The VM version as the drivers compare it: 14 for 1.4, 15 for 1.5, 170 for 17. */
    public static final int currentVMVersion = vmVersion(System.getProperty("java.specification.version", "1.4"));

    /**
     * Whether this VM's NIO file locks fail on Samba shares, as those of the 1.4 VMs do; the
     * stores then open their files without NIO.
     */
    public static boolean hasLameNIO4Samba() {
        return currentVMVersion < 15;
    }

    private static int vmVersion(String spec) {
        try {
            if (spec.startsWith("1.")) return 10 + Integer.parseInt(spec.substring(2));
            return Integer.parseInt(spec) * 10;
        } catch (NumberFormatException e) {
            return 14;
        }
    }
}
