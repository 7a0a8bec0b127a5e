package com.valsalia.c;

import java.sql.Types;

/**
 * Value helpers of the Access engine's columns.
 */
public final class SqlUtil {
    private SqlUtil() {
    }

    /** True for the JDBC types that hold text, whose values are kept as given. */
    public static boolean isTextType(int type) {
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return true;
            default:
                return false;
        }
    }
}
