package com.valsalia.sql.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;

/**
 * The SQL type of a value, the name of an SQL type, and the hash code of a value.
 */
public final class HashUtil {
    private HashUtil() {
    }

    /** The java.sql.Types code of a value: NULL for null, OTHER for a class of no SQL type. */
    public static int sqlTypeOf(Object v) {
        if (v == null) return Types.NULL;
        if (v instanceof String) return Types.VARCHAR;
        if (v instanceof Integer) return Types.INTEGER;
        if (v instanceof Long) return Types.BIGINT;
        if (v instanceof Short) return Types.SMALLINT;
        if (v instanceof Byte) return Types.TINYINT;
        if (v instanceof Double) return Types.DOUBLE;
        if (v instanceof Float) return Types.REAL;
        if (v instanceof BigDecimal) return Types.DECIMAL;
        if (v instanceof BigInteger) return Types.NUMERIC;
        if (v instanceof Boolean) return Types.BOOLEAN;
        if (v instanceof java.sql.Timestamp) return Types.TIMESTAMP;
        if (v instanceof java.sql.Time) return Types.TIME;
        if (v instanceof java.util.Date) return Types.DATE;
        if (v instanceof byte[]) return Types.VARBINARY;
        if (v instanceof java.sql.Clob) return Types.CLOB;
        if (v instanceof java.sql.Blob) return Types.BLOB;
        if (v instanceof Character || v instanceof char[]) return Types.CHAR;
        return Types.OTHER;
    }

    /** The name of the value's SQL type. */
    public static String typeName(Object v) throws java.sql.SQLException {
        return typeName(sqlTypeOf(v), false);
    }

    /**
     * The SQL name of a java.sql.Types code, as getColumns and error messages print it; an unknown
     * code is refused. The flag is kept from the callers; both forms give the same name.
     */
    public static String typeName(int type, boolean forMetaData) throws java.sql.SQLException {
        switch (type) {
        case Types.BIT: return "BIT";
        case Types.TINYINT: return "TINYINT";
        case Types.SMALLINT: return "SMALLINT";
        case Types.INTEGER: return "INTEGER";
        case Types.BIGINT: return "BIGINT";
        case Types.FLOAT: return "FLOAT";
        case Types.REAL: return "REAL";
        case Types.DOUBLE: return "DOUBLE";
        case Types.NUMERIC: return "NUMERIC";
        case Types.DECIMAL: return "DECIMAL";
        case Types.CHAR: return "CHAR";
        case Types.VARCHAR: return "VARCHAR";
        case Types.LONGVARCHAR: return "LONGVARCHAR";
        case Types.DATE: return "DATE";
        case Types.TIME: return "TIME";
        case Types.TIMESTAMP: return "TIMESTAMP";
        case Types.BINARY: return "BINARY";
        case Types.VARBINARY: return "VARBINARY";
        case Types.LONGVARBINARY: return "LONGVARBINARY";
        case Types.NULL: return "NULL";
        case Types.OTHER: return "OTHER";
        case Types.JAVA_OBJECT: return "JAVA_OBJECT";
        case Types.BLOB: return "BLOB";
        case Types.CLOB: return "CLOB";
        case Types.BOOLEAN: return "BOOLEAN";
        default: throw com.valsalia.global.SQLState.SQLException("Unknown SQL type: " + type, 139264);
        }
    }
}
