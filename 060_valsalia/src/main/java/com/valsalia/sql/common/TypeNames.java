package com.valsalia.sql.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The SQL type (java.sql.Types code) of the engine's values, and SQL type names.
 */
public final class TypeNames {
    private TypeNames() {
    }

    /** The type code of a value's class: 0 for null, OTHER for a class the engine doesn't know. */
    public static int typeOf(Object value) {
        if (value == null) {
            return Types.NULL;
        }
        if (value instanceof String) {
            return Types.VARCHAR;
        }
        if (value instanceof Integer) {
            return Types.INTEGER;
        }
        if (value instanceof Double) {
            return Types.DOUBLE;
        }
        if (value instanceof Long) {
            return Types.BIGINT;
        }
        if (value instanceof Short) {
            return Types.SMALLINT;
        }
        if (value instanceof Byte) {
            return Types.TINYINT;
        }
        if (value instanceof Float) {
            return Types.REAL;
        }
        if (value instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        if (value instanceof BigInteger) {
            return Types.NUMERIC;
        }
        if (value instanceof Boolean) {
            return Types.BIT;
        }
        if (value instanceof java.sql.Date) {
            return Types.DATE;
        }
        if (value instanceof Time) {
            return Types.TIME;
        }
        if (value instanceof java.util.Date) {
            return Types.TIMESTAMP;
        }
        if (value instanceof char[]) {
            return Types.LONGVARCHAR;
        }
        if (value instanceof byte[]) {
            return Types.VARBINARY;
        }
        if (value instanceof Blob) {
            return Types.BLOB;
        }
        if (value instanceof Clob) {
            return Types.CLOB;
        }
        return Types.OTHER;
    }

    public static int sqlTypeOf(Object value) {
        return typeOf(value);
    }

    public static int typeCodeOf(Object value) {
        return typeOf(value);
    }

    public static int getType(Object value) {
        return typeOf(value);
    }

    /** The SQL name of a type code; unsigned numeric types where signed is false. */
    public static String typeName(int type, boolean signed) {
        switch (type) {
            case Types.BIT: return "BIT";
            case Types.BOOLEAN: return "BOOLEAN";
            case Types.TINYINT: return signed ? "TINYINT" : "TINYINT UNSIGNED";
            case Types.SMALLINT: return signed ? "SMALLINT" : "SMALLINT UNSIGNED";
            case Types.INTEGER: return signed ? "INTEGER" : "INTEGER UNSIGNED";
            case Types.BIGINT: return signed ? "BIGINT" : "BIGINT UNSIGNED";
            case Types.REAL: return "REAL";
            case Types.FLOAT: return "FLOAT";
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
            case Types.BLOB: return "BLOB";
            case Types.CLOB: return "CLOB";
            case Types.JAVA_OBJECT: return "JAVA_OBJECT";
            case Types.NULL: return "NULL";
            case 1112: return "CURRENCY";
            case 1114: return "OLE";
            default: return "OTHER";
        }
    }

    public static String typeName(Object value) {
        return typeName(typeOf(value), true);
    }

    /** The SQL name of the type of a value; unsigned numeric types where signed is false. */
    public static String typeName(Object value, boolean signed) {
        return typeName(typeOf(value), signed);
    }
}
