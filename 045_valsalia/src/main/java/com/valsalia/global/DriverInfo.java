package com.valsalia.global;

import java.sql.SQLException;

/**
 * The drivers of this release, one row per driver type (type n is row n - 1), as the connection
 * reads them: display name, URL prefix, driver class and what the driver reads; this release holds
 * types 9 (jdbc:access:) and 10, its embedded driver, and no rows for the family's other types.
 */
public final class DriverInfo {
    private DriverInfo() {
    }

    public static final String[][] productNames = {
        null, null, null, null, null, null, null, null,
        {"Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver", "MS Access files"},
        {"Access", "jdbc:hxtt:access:", "com.valsalia.sql.access.EmbeddedDriver", "MS Access files"},
    };

    /** Per row {min, max} of a DECIMAL's precision and scale: Access keeps up to 28 digits. */
    public static final int[][] precisionRanges = new int[productNames.length][];

    static {
        for (int i = 0; i < precisionRanges.length; i++) {
            precisionRanges[i] = new int[] {0, 28};
        }
    }

    /** The error an evaluation copy gives once its use passes the evaluation limit. */
    public static SQLException evaluationLimit(int typeIndex, String productName) {
        return new SQLException("The evaluation limit of the " + productNames[typeIndex][0]
                + " JDBC driver (" + productName + ") is reached.", "08004", 2000);
    }
}
