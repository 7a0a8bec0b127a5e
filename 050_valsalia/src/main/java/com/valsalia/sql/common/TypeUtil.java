package com.valsalia.sql.common;

import com.valsalia.expr.Evaluable;
import com.valsalia.global.SQLState;

import java.sql.JDBCType;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/** Names of the JDBC types (java.sql.Types codes) and the types of values. */
public class TypeUtil {

    /** The code of a type not known before a value is evaluated. */
    public static final int UNKNOWN = -80298029;

    /**
     * The JDBC type of a value: 0 for null, UNKNOWN for a value not evaluated yet (an Evaluable),
     * JAVA_OBJECT for a class with no SQL type.
     */
    public static int typeOf(Object value) {
        if (value == null) return Types.NULL;
        if (value instanceof Evaluable) return UNKNOWN;
        if (value instanceof String || value instanceof StringBuffer) return Types.VARCHAR;
        if (value instanceof Integer) return Types.INTEGER;
        if (value instanceof Long) return Types.BIGINT;
        if (value instanceof Double) return Types.DOUBLE;
        if (value instanceof Float) return Types.REAL;
        if (value instanceof BigDecimal) return Types.DECIMAL;
        if (value instanceof Short) return Types.SMALLINT;
        if (value instanceof Byte) return Types.TINYINT;
        if (value instanceof Boolean) return Types.BIT;
        if (value instanceof Timestamp) return Types.TIMESTAMP;
        if (value instanceof Time) return Types.TIME;
        if (value instanceof java.util.Date) return Types.DATE;
        if (value instanceof byte[]) return Types.VARBINARY;
        if (value instanceof char[]) return Types.LONGVARCHAR;
        if (value instanceof Character) return 1115;
        return Types.JAVA_OBJECT;
    }

    /** The type a value is declared with: an Evaluable's own type, else the value's. */
    public static int typeCode(Object value) {
        return value instanceof Evaluable ? ((Evaluable) value).getType() : typeOf(value);
    }

    /**
     * The family of a value's declared type, as a union's columns must match by it: 1 numbers
     * (BIT and BOOLEAN among them), 2 text (1115, a character, too), 3 dates and times, 4 binary,
     * 0 any other type.
     */
    public static int getTypeGroup(Object value) {
        switch (typeCode(value)) {
            case Types.BIT: case Types.BOOLEAN: case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
            case Types.BIGINT: case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC:
            case Types.DECIMAL:
                return 1;
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
            case Types.LONGNVARCHAR: case Types.CLOB: case 1115:
                return 2;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
                return 3;
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                return 4;
            default:
                return 0;
        }
    }

    /** The JDBC name of a value's type, or its class name where JDBC names none. */
    public static String typeNameOf(Object value) {
        try {
            return JDBCType.valueOf(typeOf(value)).getName();
        } catch (IllegalArgumentException e) {
            return value.getClass().getName();
        }
    }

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
