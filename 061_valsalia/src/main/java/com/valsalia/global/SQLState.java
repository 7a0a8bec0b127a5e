package com.valsalia.global;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The SQL exceptions the drivers raise. An error code is its SQL state read as a hexadecimal
 * number: 270336 (0x42000) is state 42000.
 */
public final class SQLState {

    /**
     * The running Java version as the drivers compare it: 1.4 is 14, Java 17 is 170.
     */
    public static final int currentVMVersion = vmVersion(System.getProperty("java.specification.version"));

    /**
     * The server types a connection names in its serverType property, by number: 0 (the empty
     * name) is the embedded engine, 5 a file proxy that stays on this machine.
     */
    public static final String[] Server_Type_Names = new String[] {
        "", "TCPServer", "UDPServer", "RMIServer", "HTTPServer", "FileProxy"
    };

    /**
     * The number of a server type name, trimmed and case-insensitive; a name not listed, or none,
     * is the embedded engine (0).
     */
    public static int getServerType(String type) {
        if (type != null) {
            type = type.trim();
            for (int i = 0; i < Server_Type_Names.length; i++) {
                if (Server_Type_Names[i].equalsIgnoreCase(type)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * The drivers of the family by their driver type (the number each driver is built with):
     * subprotocol, URL prefix, driver class and, for the drivers that are not embedded, the data
     * they read. This release's drivers are the text ones, 3 (TextDriver) and 4 (EmbeddedDriver),
     * with CSV names at 5 and 6; a connection names its driver by the row before its type.
     */
    public static final String[][] Driver_Infos = new String[][] {
        { "hxtt:remote", "jdbc:hxtt:remote:", "com.valsalia.sql.remote.RemoteDriver", "Remote Access" },
        { "DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver",
            "dbase, Visual DBASE, SIx Driver, SoftC, Clipper, Foxbase, Foxpro, and VFP" },
        { "hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver" },
        { "Text", "jdbc:text:", "com.valsalia.sql.text.TextDriver",
            "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file" },
        { "hxtt:text", "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver" },
        { "CSV", "jdbc:csv:", "com.valsalia.sql.text.TextDriver",
            "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file" },
        { "hxtt:csv", "jdbc:hxtt:csv:", "com.valsalia.sql.text.EmbeddedDriver" }
    };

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

    /** CR LF, the line end that text files are scanned with when theirs is made of CR and LF. */
    public static final byte[] CRLF = { '\r', '\n' };

    private static final byte[] EOL = System.lineSeparator().getBytes();

    /**
     * The line end of this system, as bytes: the default line end of text files. It is always the
     * same array, which the text tables tell from a line end that was set.
     */
    public static byte[] getEOL() {
        return EOL;
    }

    /**
     * The error that ends a trial's statement past its limit (SQL state 0A000, feature not
     * supported): the product named, then the limit of this evaluation version.
     */
    public static SQLException limitedFunction(String head) {
        return SQLException(head + " allows executing only a limited number of statements in this evaluation version.",
                0xA000);
    }

    public static SQLWarning SQLWarning(String message, int errorCode) {
        return new SQLWarning(message, state(errorCode), errorCode);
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
