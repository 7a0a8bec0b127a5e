package com.valsalia.global;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * The java.sql.Types code a column's type is reported under in the column metadata.
 */
public final class JdbcTypes {
    /** The COLUMN_SIZE of a long or large-object column, as the type info gives its precision. */
    public static final Integer LOB_COLUMN_SIZE = KeyEquality.valueOf(Integer.MAX_VALUE);

    private JdbcTypes() {
    }

    /**
     * A java.sql.Types code stays; the driver's own codes (1112 and up, such as the currency,
     * OLE and JSON types) are reported as OTHER, as the type info names them.
     */
    public static int toJdbcType(int type) {
        try {
            JDBCType.valueOf(type);
            return type;
        } catch (IllegalArgumentException e) {
            return Types.OTHER;
        }
    }
}
