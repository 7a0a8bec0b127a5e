package com.valsalia.sql.common;

import java.sql.JDBCType;

/**
 * The names of the JDBC types, as messages and the type information give them.
 */
public final class TypeNames {
    private TypeNames() {
    }

    /**
     * The type's name: its SQL name ("INTEGER"), or with local set its local name ("Integer");
     * "OTHER" for a code JDBC doesn't know.
     */
    public static String typeName(int sqlType, boolean local) {
        String name;
        try {
            name = JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException e) {
            name = JDBCType.OTHER.getName();
        }
        return local ? name.charAt(0) + name.substring(1).toLowerCase() : name;
    }
}
