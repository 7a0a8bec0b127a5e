package com.valsalia.global;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Values the column listings report (in no file), written from AbstractTable2.addColumnInfo: the
 * DATA_TYPE of a column's type, and the COLUMN_SIZE of a long or large-object column.
 */
public final class Defaults {
    /** The size reported for a column whose values have no bound. */
    /** The name a temporary index file gives its one index. */
    public static final byte[] INDEX_OPTION = { 'T', 'E', 'M', 'P', '_', 'I', 'N', 'D', 'E', 'X' };

    public static final Integer UNLIMITED_SIZE = Integer.valueOf(Integer.MAX_VALUE);

    private Defaults() {
    }

    /** A java.sql.Types code as it is; the driver's own type codes as OTHER. */
    public static int toJdbcType(int sqlType) {
        try {
            JDBCType.valueOf(sqlType);
            return sqlType;
        } catch (IllegalArgumentException e) {
            return Types.OTHER;
        }
    }
}
