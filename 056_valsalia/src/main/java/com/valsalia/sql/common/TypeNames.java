package com.valsalia.sql.common;

import com.valsalia.expr.Literal;
import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;
import java.sql.Types;

/**
 * SQL type names of the driver's type codes, as a column declaration writes them.
 */
public final class TypeNames {

    /** The value a null VARCHAR key column is encoded as: the empty string (blanks in the key). */
    public static final String DEFAULT_VARCHAR = "";

    private TypeNames() {
    }

    /**
     * The SQL type of a key expression: its column's type for one bound column; a key of several
     * columns is their bytes laid end to end (VARCHAR, its length taken from the expression).
     */
    public static int getSqlType(Object expression) throws SQLException {
        if (expression instanceof Literal && ((Literal) expression).getColumn() != null)
            return ((Literal) expression).getColumn().getSqlType();
        if (expression instanceof Object[])
            return Types.VARCHAR;
        throw ErrorFactory.create("The type of " + expression + " is unknown.", 0x8000);
    }

    /** The name of sqlType; BIT and BOOLEAN give BOOLEAN, 1116 SMALLINT, 1118 JAVA_OBJECT; an unknown code throws. */
    public static String getTypeName(int sqlType) throws SQLException {
        switch (sqlType) {
            case Types.CHAR: return "CHAR";
            case Types.VARCHAR: return "VARCHAR";
            case Types.INTEGER: return "INTEGER";
            case Types.NUMERIC: return "NUMERIC";
            case Types.DECIMAL: return "DECIMAL";
            case 1112: return "CURRENCY";
            case Types.REAL: return "REAL";
            case Types.BIGINT: return "BIGINT";
            case Types.FLOAT: return "FLOAT";
            case Types.DOUBLE: return "DOUBLE";
            case Types.BIT:
            case Types.BOOLEAN: return "BOOLEAN";
            case Types.TINYINT: return "TINYINT";
            case Types.SMALLINT:
            case 1116: return "SMALLINT";
            case Types.DATE: return "DATE";
            case Types.TIME: return "TIME";
            case Types.TIMESTAMP: return "TIMESTAMP";
            case Types.NULL: return "NULL";
            case Types.LONGVARCHAR: return "LONGVARCHAR";
            case Types.LONGVARBINARY: return "LONGVARBINARY";
            case Types.VARBINARY: return "VARBINARY";
            case Types.BINARY: return "BINARY";
            case 1113: return "GRAPHICS";
            case 1114: return "OLE";
            case 1117: return "GUID";
            case Types.CLOB: return "CLOB";
            case Types.BLOB: return "BLOB";
            case 1118:
            case Types.JAVA_OBJECT: return "JAVA_OBJECT";
            case Types.DISTINCT: return "DISTINCT";
            case Types.ARRAY: return "ARRAY";
            case Types.STRUCT: return "STRUCT";
            case Types.REF: return "REF";
            case Types.OTHER: return "OTHER";
            case 1115: return "CHARACTER";
            default:
                throw ErrorFactory.create("unknown type " + sqlType, 139264);
        }
    }
}
