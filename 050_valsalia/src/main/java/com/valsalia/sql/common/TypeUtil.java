package com.valsalia.sql.common;

import com.valsalia.global.SQLState;

import java.sql.JDBCType;
import java.sql.SQLException;

/** Names of the JDBC types (java.sql.Types codes). */
public class TypeUtil {

    /** "INTEGER", or "INTEGER UNSIGNED" for an unsigned column; fails on a code JDBC doesn't name. */
    public static String typeName(int type, boolean unsigned) throws SQLException {
        String name;
        try {
            name = JDBCType.valueOf(type).getName();
        } catch (IllegalArgumentException e) {
            throw SQLState.SQLException("Unknown SQL type: " + type, 139264);
        }
        return unsigned ? name + " UNSIGNED" : name;
    }
}
