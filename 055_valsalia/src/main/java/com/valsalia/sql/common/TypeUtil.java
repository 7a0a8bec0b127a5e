package com.valsalia.sql.common;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Names, signs, precisions and Java classes of the SQL type codes, the driver's own codes among
 * them: 1112 currency, 1113, 1114 and 1117 binary large objects, 1116 a one-byte integer.
 */
public final class TypeUtil {
    private TypeUtil() {
    }

    public static String getSqlTypeName(int type, boolean autoIncrement) {
        switch (type) {
            case 1112:
                return "CURRENCY";
            case 1113:
            case 1114:
            case 1117:
                return "LONGVARBINARY";
            case 1116:
                return "TINYINT";
            case Types.INTEGER:
            case Types.BIGINT:
                if (autoIncrement)
                    return JDBCType.valueOf(type).getName() + " AUTOINCREMENT";
        }
        try {
            return JDBCType.valueOf(type).getName();
        } catch (IllegalArgumentException unknown) {
            return "OTHER";
        }
    }

    public static boolean isSigned(int type) {
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case 1112:
            case 1116:
                return true;
        }
        return false;
    }

    /** Digits of a number column, characters of any other; 0 when column is null. */
    public static int getPrecision(int type, ColumnBase column) {
        switch (type) {
            case Types.TINYINT:
            case 1116:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.REAL:
                return 7;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 15;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 19;
            case 1112:
                return 19;
        }
        return column == null ? 0 : column.getSize();
    }

    public static int getScale(int type, ColumnBase column) {
        if (type == 1112)
            return 4;
        return column == null ? 0 : column.getScale();
    }

    /** Name of the Java class whose objects a column of the type gives. */
    public static String className(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "java.lang.Boolean";
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case 1116:
                return "java.lang.Integer";
            case Types.BIGINT:
                return "java.lang.Long";
            case Types.REAL:
                return "java.lang.Float";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "java.lang.Double";
            case Types.NUMERIC:
            case Types.DECIMAL:
            case 1112:
                return "java.math.BigDecimal";
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return "java.lang.String";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case 1113:
            case 1114:
            case 1117:
                return "[B";
            case Types.BLOB:
                return "java.sql.Blob";
            case Types.CLOB:
                return "java.sql.Clob";
        }
        return "java.lang.Object";
    }
}
