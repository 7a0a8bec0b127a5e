package com.valsalia.global;

import java.sql.Types;

/**
 * How the engine's own type codes are reported through JDBC.
 */
public final class TypeMapping {
    /** The column size reported for the long text and binary types. */
    public static final Integer MAX_SIZE = Integer.valueOf(Integer.MAX_VALUE);

    private TypeMapping() {
    }

    /** The java.sql.Types code of a type code: CURRENCY is DECIMAL, OLE is LONGVARBINARY. */
    public static int toJdbcType(int type) {
        switch (type) {
            case 1112:
                return Types.DECIMAL;
            case 1113:
            case 1114:
            case 1117:
                return Types.LONGVARBINARY;
            case 1115:
                return Types.VARCHAR;
            case 1116:
                return Types.INTEGER;
            default:
                return type;
        }
    }
}
