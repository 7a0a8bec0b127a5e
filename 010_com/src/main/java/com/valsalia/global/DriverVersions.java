package com.valsalia.global;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 * The drivers of the family, one row a driver type less one (types 0 and 1 share row 0): its
 * name, the prefix of its URLs, its class and what it reads; and the version of each.
 */
public final class DriverVersions {
    private DriverVersions() {
    }

    public static final int NAME = 0, URL_PREFIX = 1, DRIVER_CLASS = 2, DESCRIPTION = 3;

    public static final String[][] driverInfo = {
        {"DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver",
            "dbase, Visual DBASE, SIx Driver, SoftC, Clipper, Foxbase, Foxpro, and VFP"},
        {"hxtt:dbf", "jdbc:hxtt:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver", null},
        {"Text", "jdbc:text:", "com.valsalia.sql.text.TextDriver",
            "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"},
        {"hxtt:text", "jdbc:hxtt:text:", "com.valsalia.sql.text.EmbeddedDriver", null},
        {"CSV", "jdbc:csv:", "com.valsalia.sql.text.CSVDriver",
            "raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"},
        {"hxtt:csv", "jdbc:hxtt:csv:", "com.valsalia.sql.text.EmbeddedDriver", null},
        {"Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver",
            "Paradox version from 3.0, 3.5, 4.x, 5.x, 7.x to 11.x"},
        {"hxtt:paradox", "jdbc:hxtt:paradox:", "com.valsalia.sql.paradox.EmbeddedDriver", null},
        {"Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver", "MS Access 95/97/2000/XP/2002/2003"},
        {"hxtt:access", "jdbc:hxtt:access:", "com.valsalia.sql.access.EmbeddedDriver", null},
        {"Excel", "jdbc:excel:", "com.valsalia.sql.excel.ExcelDriver",
            "MS Excel 95/97/98/2000/2001/XP/2002/2003/2004"},
        {"hxtt:excel", "jdbc:hxtt:excel:", "com.valsalia.sql.excel.EmbeddedDriver", null},
    };

    /** Major and minor version of each row's driver. */
    public static final int[][] versionCodes = new int[driverInfo.length][];

    static {
        for (int i = 0; i < versionCodes.length; i++) {
            versionCodes[i] = new int[] {7, 0};
        }
    }

    /** The error a trial version gives once its statements for a session are used up. */
    public static SQLException createError(int row, String serverName) {
        return ErrorFactory.create("The trial version of the " + driverInfo[row][NAME]
            + " JDBC driver has run out of the statements it allows in one session"
            + (serverName != null ? " on " + serverName : "") + ". Please reconnect.", 393216);
    }
}
