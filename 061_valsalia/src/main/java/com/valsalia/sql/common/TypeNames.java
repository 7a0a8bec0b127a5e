package com.valsalia.sql.common;

import com.valsalia.global.SQLState;

import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Types;

/**
 * SQL type names of java.sql.Types codes, as the driver's type info (TextDatabase.buildTypeInfo)
 * lists them, so that a column's type name is found there: DOUBLE as FLOAT, the long text type as
 * CLOB (the type info lists the long binary type beside BLOB), BIGINT as NUMERIC; other codes as
 * the JDK's JDBCType names them. An unsigned type gets " UNSIGNED" after its name.
 */
public final class TypeNames {

    private TypeNames() {
    }

    public static String getTypeName(int sqlType, boolean unsigned) throws SQLException {
        try {
            String name = sqlType == Types.DOUBLE ? "FLOAT" : sqlType == Types.LONGVARCHAR ? "CLOB"
                    : sqlType == Types.BIGINT ? "NUMERIC" : JDBCType.valueOf(sqlType).getName();
            return unsigned ? name + " UNSIGNED" : name;
        } catch (IllegalArgumentException e) {
            throw SQLState.SQLException("Unknown SQL type: " + sqlType, 139264);
        }
    }
}
