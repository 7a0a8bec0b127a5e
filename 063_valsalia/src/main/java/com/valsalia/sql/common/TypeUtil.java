package com.valsalia.sql.common;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Names and number facts of the SQL types (1112 is the currency type, 1116 the 1-byte integer,
 * 1113, 1114 and 1117 long values).
 */
public final class TypeUtil {
    private TypeUtil() {
    }

    public static String getTypeName(int type, boolean autoIncrement) {
        switch (type) {
        case Types.BIT: return "BIT";
        case Types.BOOLEAN: return "BOOLEAN";
        case Types.TINYINT: case 1116: return "TINYINT";
        case Types.SMALLINT: return "SMALLINT";
        case Types.INTEGER: return autoIncrement ? "AUTOINCREMENT" : "INTEGER";
        case Types.BIGINT: return "BIGINT";
        case Types.REAL: return "REAL";
        case Types.FLOAT: return "FLOAT";
        case Types.DOUBLE: return "DOUBLE";
        case Types.NUMERIC: return "NUMERIC";
        case Types.DECIMAL: return "DECIMAL";
        case 1112: return "CURRENCY";
        case Types.CHAR: return "CHAR";
        case Types.VARCHAR: return "VARCHAR";
        case Types.LONGVARCHAR: return "LONGVARCHAR";
        case Types.BINARY: return "BINARY";
        case Types.VARBINARY: return "VARBINARY";
        case Types.LONGVARBINARY: return "LONGVARBINARY";
        case Types.DATE: return "DATE";
        case Types.TIME: return "TIME";
        case Types.TIMESTAMP: return "TIMESTAMP";
        case Types.BLOB: return "BLOB";
        case Types.CLOB: return "CLOB";
        case Types.JAVA_OBJECT: return "JAVA_OBJECT";
        case Types.NULL: return "NULL";
        default: return "OTHER";
        }
    }

    public static boolean isSigned(int type) {
        switch (type) {
        case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
        case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC:
        case Types.DECIMAL: case 1112: case 1116:
            return true;
        default:
            return false;
        }
    }

    /** Digits of a numeric type, characters of a text or date type, else the column size. */
    public static int getPrecision(int type, ColumnDescriptor column) throws SQLException {
        switch (type) {
        case Types.BIT: case Types.BOOLEAN: return 1;
        case Types.TINYINT: case 1116: return 3;
        case Types.SMALLINT: return 5;
        case Types.INTEGER: return 10;
        case Types.BIGINT: return 19;
        case Types.REAL: return 7;
        case Types.FLOAT: case Types.DOUBLE: return 15;
        case 1112: return 19;
        case Types.DATE: return 10;
        case Types.TIME: return 8;
        case Types.TIMESTAMP: return 23;
        default: return column.getSize();
        }
    }

    public static int getScale(int type, ColumnDescriptor column) throws SQLException {
        switch (type) {
        case Types.NUMERIC: case Types.DECIMAL: return column.getScale();
        case 1112: return 4;
        default: return 0;
        }
    }
}
