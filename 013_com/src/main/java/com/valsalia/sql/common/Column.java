package com.valsalia.sql.common;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * A column of a result: its table, name, SQL type, display size, precision, scale and
 * nullability.
 */
public class Column {
    public final String tableName;
    public final int flags;
    public final String name;
    public final int sqlType;
    public final int displaySize;
    public final int precision;
    public final int scale;
    /** A ResultSetMetaData nullability constant. */
    public final int nullable;
    public final String className;

    public Column(String tableName, int flags, String name, int sqlType, int displaySize, int precision, int scale,
            int nullable, String className) {
        this.tableName = tableName;
        this.flags = flags;
        this.name = name;
        this.sqlType = sqlType;
        this.displaySize = displaySize;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.className = className;
    }

    /** A column of a metadata result: nullable, of a type's usual size. */
    public static Column of(String name, int sqlType) {
        int size = sqlType == Types.VARCHAR ? 128 : sqlType == Types.SMALLINT ? 6 : 11;
        return new Column(null, 0, name, sqlType, size, size, 0, ResultSetMetaData.columnNullable, null);
    }

    /** The SQL name of a java.sql.Types code. */
    public static String getTypeName(int sqlType) {
        switch (sqlType) {
            case Types.BIT: return "BIT";
            case Types.BOOLEAN: return "BOOLEAN";
            case Types.TINYINT: return "TINYINT";
            case Types.SMALLINT: return "SMALLINT";
            case Types.INTEGER: return "INTEGER";
            case Types.BIGINT: return "BIGINT";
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
            case Types.JAVA_OBJECT: return "JAVA_OBJECT";
            case Types.ARRAY: return "ARRAY";
            case Types.BLOB: return "BLOB";
            case Types.CLOB: return "CLOB";
            case Types.SQLXML: return "XML";
            case 1132: return "JSON";
            case 1133: return "JSONB";
            default: return "OTHER";
        }
    }

    /** The Java class of the values of a java.sql.Types code. */
    public static String getClassName(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN: return "java.lang.Boolean";
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER: return "java.lang.Integer";
            case Types.BIGINT: return "java.lang.Long";
            case Types.REAL: return "java.lang.Float";
            case Types.FLOAT:
            case Types.DOUBLE: return "java.lang.Double";
            case Types.NUMERIC:
            case Types.DECIMAL: return "java.math.BigDecimal";
            case Types.DATE: return "java.sql.Date";
            case Types.TIME: return "java.sql.Time";
            case Types.TIMESTAMP: return "java.sql.Timestamp";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB: return "[B";
            default: return "java.lang.String";
        }
    }
}
