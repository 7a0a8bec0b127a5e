package com.valsalia.data;

import java.sql.Types;

/**
 * Facts about the SQL types the driver stores.
 */
public final class DataTypes {
    private DataTypes() {
    }

    public static boolean isStringType(int type) {
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
                return true;
            default:
                return false;
        }
    }

    /** A blank key value of an index's key width: length zero bytes. */
    public static Object newValue(int kind, int length, String charset) {
        return new byte[Math.max(length, 0)];
    }
}
