package com.valsalia.sql.common;

/**
 * The SQL names of the java.sql.Types codes and the family's own codes.
 */
public final class SqlTypes {
    private SqlTypes() {
    }

    static String getTypeName(int type) {
        switch (type) {
            case java.sql.Types.BIT: return "BIT";
            case java.sql.Types.TINYINT: return "TINYINT";
            case java.sql.Types.SMALLINT: return "SMALLINT";
            case java.sql.Types.INTEGER: return "INTEGER";
            case java.sql.Types.BIGINT: return "BIGINT";
            case java.sql.Types.FLOAT: return "FLOAT";
            case java.sql.Types.REAL: return "REAL";
            case java.sql.Types.DOUBLE: return "DOUBLE";
            case java.sql.Types.NUMERIC: return "NUMERIC";
            case java.sql.Types.DECIMAL: return "DECIMAL";
            case java.sql.Types.CHAR: return "CHAR";
            case java.sql.Types.VARCHAR: return "VARCHAR";
            case java.sql.Types.LONGVARCHAR: return "LONGVARCHAR";
            case java.sql.Types.DATE: return "DATE";
            case java.sql.Types.TIME: return "TIME";
            case java.sql.Types.TIMESTAMP: return "TIMESTAMP";
            case java.sql.Types.BINARY: return "BINARY";
            case java.sql.Types.VARBINARY: return "VARBINARY";
            case java.sql.Types.LONGVARBINARY: return "LONGVARBINARY";
            case java.sql.Types.NULL: return "NULL";
            case java.sql.Types.JAVA_OBJECT: return "JAVA_OBJECT";
            case java.sql.Types.ARRAY: return "ARRAY";
            case java.sql.Types.BLOB: return "BLOB";
            case java.sql.Types.CLOB: return "CLOB";
            case java.sql.Types.BOOLEAN: return "BOOLEAN";
            case java.sql.Types.SQLXML: return "XML";
            case 1112: return "OTHER (Currency)";
            case 1132: return "JSON";
            case 1133: return "JSONB";
            default: return "OTHER";
        }
    }

    static boolean isSigned(int type) {
        switch (type) {
            case java.sql.Types.TINYINT:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.BIGINT:
            case java.sql.Types.REAL:
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case 1112:
                return true;
            default:
                return false;
        }
    }

    /** Decimal digits of the numeric types, characters of the others. */
    static int getPrecision(int type, ColumnInfo column) {
        switch (type) {
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN:
                return 1;
            case java.sql.Types.TINYINT:
                return 3;
            case java.sql.Types.SMALLINT:
                return 5;
            case java.sql.Types.INTEGER:
                return 10;
            case java.sql.Types.BIGINT:
                return 19;
            case java.sql.Types.REAL:
                return 7;
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
                return 15;
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case 1112:
                return column.getPrecision() > 0 ? column.getPrecision() : column.getLength();
            case java.sql.Types.DATE:
                return 10;
            case java.sql.Types.TIME:
                return 8;
            case java.sql.Types.TIMESTAMP:
                return 23;
            default:
                return column.getLength();
        }
    }

    static int getScale(int type, ColumnInfo column) {
        switch (type) {
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            case 1112:
                return column.getScale() < 0 ? 0 : column.getScale();
            default:
                return 0;
        }
    }

    /** Whether values of the type are text. */
    public static boolean isCharacterType(int type) {
        switch (type) {
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.NCHAR:
            case java.sql.Types.NVARCHAR:
            case java.sql.Types.LONGNVARCHAR:
            case java.sql.Types.CLOB:
                return true;
            default:
                return false;
        }
    }
}
