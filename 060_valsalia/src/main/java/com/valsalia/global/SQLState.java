package com.valsalia.global;

import java.sql.SQLException;

/**
 * The drivers' error codes and their table of driver types. A code's last five hex digits spell
 * its SQLSTATE (0x42001 is "42001", 0x0A000 is "0A000"); the code itself is the vendor code.
 */
public final class SQLState {
    private SQLState() {
    }

    /**
     * One row per driver type from 1: the type's name, its URL prefix, its driver class and what
     * it reads. Type t is row t - 1 (type 0, the remote access, shares row 0).
     */
    public static final String[][] Driver_Infos = {
        {"DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver",
            "dbase, Visual DBASE, SIx Driver, SoftC, Clipper, Foxbase, Foxpro, and VFP"},
        {"hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver",
            "dbase, Visual DBASE, SIx Driver, SoftC, Clipper, Foxbase, Foxpro, and VFP"},
        {"Text", "jdbc:text:", "com.valsalia.sql.text.TextDriver",
            "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"},
        {"hxtt:text", "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver",
            "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"},
        {"CSV", "jdbc:csv:", "com.valsalia.sql.text.TextDriver",
            "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"},
        {"hxtt:csv", "jdbc:hxtt:csv:", "com.valsalia.sql.text.EmbeddedDriver",
            "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"},
        {"Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver",
            "Paradox version from 3.0, 3.5, 4.x, 5.x, 7.x to 11.x"},
        {"hxtt:paradox", "jdbc:hxtt:paradox:", "com.valsalia.sql.paradox.EmbeddedDriver",
            "Paradox version from 3.0, 3.5, 4.x, 5.x, 7.x to 11.x"},
        {"Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver",
            "MS Access 95/97/2000/XP/2002/2003"},
        {"hxtt:access", "jdbc:hxtt:access:", "com.valsalia.sql.access.EmbeddedDriver",
            "MS Access 95/97/2000/XP/2002/2003"},
        {"Excel", "jdbc:excel:", "com.valsalia.sql.excel.ExcelDriver",
            "MS Excel 95/97/98/2000/2001/XP/2002/2003/2004"},
        {"hxtt:excel", "jdbc:hxtt:excel:", "com.valsalia.sql.excel.EmbeddedDriver",
            "MS Excel 95/97/98/2000/2001/XP/2002/2003/2004"},
    };

    /** The running Java as the drivers count it: 1.4 is 14, 1.5 is 15, Java 17 is 170. */
    public static final int currentVMVersion = vmVersion(System.getProperty("java.specification.version", "1.4"));

    private static int vmVersion(String spec) {
        try {
            if (spec.startsWith("1.")) {
                return 10 + Integer.parseInt(spec.substring(2));
            }
            int dot = spec.indexOf('.');
            return Integer.parseInt(dot > 0 ? spec.substring(0, dot) : spec) * 10;
        } catch (NumberFormatException e) {
            return 14;
        }
    }

    /** The SQLSTATE that a code spells. */
    public static String stateOf(int code) {
        String hex = Integer.toHexString(code & 0xFFFFF).toUpperCase();
        return "00000".substring(hex.length()) + hex;
    }

    public static SQLException SQLException(String message, int code) {
        return new SQLException(message, stateOf(code), code);
    }

    /** A null message takes the cause's. */
    public static SQLException SQLException(String message, Throwable cause, int code) {
        if (message == null && cause != null) {
            message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
        }
        return new SQLException(message, stateOf(code), code, cause);
    }

    /** The error of a limited (evaluation) edition past its number of statements. */
    public static SQLException limitedFunction(String edition) {
        return SQLException(edition + " allows executing not more than 50 queries once. "
                + "For more information about registration, please read price.html.", 0x6F000);
    }

    /** A value that can't be turned into what the caller needs. */
    public static SQLException transferValueException(Object value, String target) {
        return SQLException("Can't convert " + (value == null ? "null" : value.getClass().getName() + " value " + value)
                + " into " + target + ".", 0x22018);
    }

    /** The cipher number of a cryptType setting; 0 for none. */
    public static int getCryptMethod(String cryptType) {
        return com.valsalia.security.BlockCipher.methodOf(cryptType);
    }

    /**
     * Java 1.4's NIO mapped files lose writes on Samba shares; later Javas don't, and the callers
     * ask only for 1.4.
     */
    public static boolean hasLameNIO4Samba() {
        return currentVMVersion < 15;
    }
}
