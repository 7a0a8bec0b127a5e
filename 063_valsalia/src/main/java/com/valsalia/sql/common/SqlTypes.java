package com.valsalia.sql.common;

import java.sql.Types;

/**
 * SQL type tests of the engine (missing from the first commit, written from QueryPlanner, which leaves LOB columns
 * out of the columns a DISTINCT compares): the long types are those the text driver's column codec counts as long (ColumnCodec.isLongType).
 */
public final class SqlTypes {
    private SqlTypes() {
    }

    public static boolean isLob(int type) {
        return type == Types.LONGVARCHAR || type == Types.LONGVARBINARY || type == Types.BLOB || type == Types.CLOB
                || type == Types.JAVA_OBJECT;
    }
}
