package com.valsalia.sql.common;

import java.sql.JDBCType;

/**
 * The SQL names of the java.sql.Types codes.
 */
public final class TypeNames {
    private TypeNames() {
    }

    public static String nameOf(int sqlType) {
        try {
            return JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException e) {
            return JDBCType.OTHER.getName();
        }
    }
}
