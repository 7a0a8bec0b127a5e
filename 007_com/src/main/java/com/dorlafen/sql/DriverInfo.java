package com.dorlafen.sql;

import java.sql.SQLException;

/**
 * The drivers of this release, one row per driver type (type n is row n - 1): display name, URL
 * prefix, driver class and what the driver reads. The connections take their name, version and
 * description from here, and the evaluation limit reports through {@link #expired}.
 */
public final class DriverInfo {
    private DriverInfo() {
    }

    public static final int NAME = 0;
    public static final int URL_PREFIX = 1;
    public static final int DRIVER_CLASS = 2;
    public static final int DESCRIPTION = 3;

    public static final String[][] names = {
        {"DBF", "jdbc:dbf:", "com.valsalia.sql.dbf.DBFDriver", "dBase and FoxPro files"},
        {"DBF", "jdbc:embedded:dbf:", "com.valsalia.sql.dbf.EmbeddedDriver", "dBase and FoxPro files"},
        {"Text (CSV)", "jdbc:text:", "com.valsalia.sql.text.TextDriver", "text and CSV files"},
        {"Text (CSV)", "jdbc:embedded:text:", "com.valsalia.sql.text.EmbeddedDriver", "text and CSV files"},
        {"Excel", "jdbc:excel:", "com.valsalia.sql.excel.ExcelDriver", "Excel files"},
        {"Excel", "jdbc:embedded:excel:", "com.valsalia.sql.excel.EmbeddedDriver", "Excel files"},
        {"Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver", "Access files"},
        {"Access", "jdbc:embedded:access:", "com.valsalia.sql.access.EmbeddedDriver", "Access files"},
        {"XML", "jdbc:xml:", "com.valsalia.sql.xml.XMLDriver", "XML files"},
        {"XML", "jdbc:embedded:xml:", "com.valsalia.sql.xml.EmbeddedDriver", "XML files"},
        {"Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver", "Paradox files"},
        {"Paradox", "jdbc:embedded:paradox:", "com.valsalia.sql.paradox.EmbeddedDriver", "Paradox files"},
        {"Cobol", "jdbc:cobol:", "com.valsalia.sql.cobol.CobolDriver", "Cobol data files"},
        {"Cobol", "jdbc:embedded:cobol:", "com.valsalia.sql.cobol.EmbeddedDriver", "Cobol data files"},
        {"JSON", "jdbc:json:", "com.valsalia.sql.json.JsonDriver", "JSON files"},
        {"JSON", "jdbc:embedded:json:", "com.valsalia.sql.json.EmbeddedDriver", "JSON files"},
        {"Word", "jdbc:word:", "com.valsalia.sql.word.WordDriver", "Word documents"},
        {"Word", "jdbc:embedded:word:", "com.valsalia.sql.word.EmbeddedDriver", "Word documents"},
        {"PDF", "jdbc:pdf:", "com.valsalia.sql.pdf.PdfDriver", "PDF documents"},
        {"PDF", "jdbc:embedded:pdf:", "com.valsalia.sql.pdf.EmbeddedDriver", "PDF documents"},
        {"MongoDB", "jdbc:mongodb:", "com.valsalia.sql.mongodb.MongoDriver", "MongoDB collections"},
        {"MongoDB", "jdbc:embedded:mongodb:", "com.valsalia.sql.mongodb.EmbeddedDriver", "MongoDB collections"},
    };

    /** Major and minor version of each row. */
    public static final int[][] versions = new int[names.length][];

    static {
        for (int i = 0; i < versions.length; i++) {
            versions[i] = new int[] {7, 1};
        }
    }

    /** The driver type of the row whose driver class is the given one, or 0. */
    public static int typeOf(String driverClass) {
        for (int i = 0; i < names.length; i++) {
            if (names[i][DRIVER_CLASS].equals(driverClass)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The error an evaluation copy gives once its use passes the evaluation limit. */
    public static SQLException expired(int driverIndex, String productName) {
        return new SQLException("The evaluation limit of the " + names[driverIndex][NAME]
                + " JDBC driver (" + productName + ") is reached. Only a limited number of statements"
                + " runs per start of an evaluation copy.", "08004", 2000);
    }
}
