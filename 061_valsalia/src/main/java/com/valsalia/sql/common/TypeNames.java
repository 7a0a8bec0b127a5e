package com.valsalia.sql.common;

import com.valsalia.global.SQLState;

import java.sql.JDBCType;
import java.sql.SQLException;

/**
 * SQL type names of java.sql.Types codes, as the JDK's JDBCType names them; an unsigned type gets
 * " UNSIGNED" after its name.
 */
public final class TypeNames {

    private TypeNames() {
    }

    public static String getTypeName(int sqlType, boolean unsigned) throws SQLException {
        try {
            String name = JDBCType.valueOf(sqlType).getName();
            return unsigned ? name + " UNSIGNED" : name;
        } catch (IllegalArgumentException e) {
            throw SQLState.SQLException("Unknown SQL type: " + sqlType, 139264);
        }
    }
}
