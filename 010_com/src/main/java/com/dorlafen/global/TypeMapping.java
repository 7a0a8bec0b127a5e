package com.dorlafen.global;

import java.sql.Types;

/**
 * The driver's own SQL type codes as JDBC reports them.
 */
public final class TypeMapping {
    private TypeMapping() {
    }

    /** The column size reported for LOB, JSON and other unbounded columns. */
    public static final Integer LARGE_COLUMN_SIZE = Integer.valueOf(Integer.MAX_VALUE);

    /** The tag name a temporary index is made with: none, so its description is its key expression. */
    public static final byte[] DEFAULT_INDEX_OPTION = null;

    /**
     * The java.sql.Types code of a type code: CURRENCY is DECIMAL, GRAPHICS and OLE are
     * LONGVARBINARY, CHARACTER is CHAR, the small integer type is SMALLINT, GUID is CHAR, the
     * object type is JAVA_OBJECT and JSON is LONGVARCHAR; JDBC's own codes stay.
     */
    public static int toJdbcType(int sqlType) {
        switch (sqlType) {
        case 1112:
            return Types.DECIMAL;
        case 1113:
        case 1114:
            return Types.LONGVARBINARY;
        case 1115:
        case 1117:
            return Types.CHAR;
        case 1116:
            return Types.SMALLINT;
        case 1118:
            return Types.JAVA_OBJECT;
        case 1132:
        case 1133:
            return Types.LONGVARCHAR;
        default:
            return sqlType;
        }
    }
}
