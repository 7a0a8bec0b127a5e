package com.dorlafen.global;

import java.sql.Types;

/**
 * The java.sql.Types code a client sees for a column type, the driver's own types included:
 * 1112 currency is DECIMAL, 1114 OLE is LONGVARBINARY, 1116 byte is TINYINT, 1117 GUID is BINARY,
 * 1118 complex is INTEGER.
 */
public final class TypeMapper {
    private TypeMapper() {
    }

    public static int toSqlType(int type) {
        switch (type) {
            case 1112:
                return Types.DECIMAL;
            case 1114:
                return Types.LONGVARBINARY;
            case 1116:
                return Types.TINYINT;
            case 1117:
                return Types.BINARY;
            case 1118:
                return Types.INTEGER;
            default:
                return type;
        }
    }
}
