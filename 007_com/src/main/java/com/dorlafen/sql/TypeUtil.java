package com.dorlafen.sql;

import com.dorlafen.global.ValueUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;

/** The SQL types of Java values, and facts about SQL types. */
public final class TypeUtil {
    private TypeUtil() {
    }

    /** The precision reported for large and variable-length columns. */
    public static final Integer LOB_SIZE = Integer.valueOf(Integer.MAX_VALUE);

    /** The java.sql.Types type of a value (NULL for null, OTHER when unknown). */
    public static int typeOf(Object v) {
        if (v == null) {
            return Types.NULL;
        }
        if (v instanceof String || v instanceof Character || v instanceof char[]) {
            return Types.VARCHAR;
        }
        if (v instanceof Integer) {
            return Types.INTEGER;
        }
        if (v instanceof Long) {
            return Types.BIGINT;
        }
        if (v instanceof Short) {
            return Types.SMALLINT;
        }
        if (v instanceof Byte) {
            return Types.TINYINT;
        }
        if (v instanceof Double) {
            return Types.DOUBLE;
        }
        if (v instanceof Float) {
            return Types.REAL;
        }
        if (v instanceof BigDecimal || v instanceof BigInteger) {
            return Types.DECIMAL;
        }
        if (v instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (v instanceof java.sql.Timestamp) {
            return Types.TIMESTAMP;
        }
        if (v instanceof java.sql.Time) {
            return Types.TIME;
        }
        if (v instanceof java.sql.Date) {
            return Types.DATE;
        }
        if (v instanceof java.util.Date) {
            return Types.TIMESTAMP;
        }
        if (v instanceof byte[]) {
            return Types.VARBINARY;
        }
        if (v instanceof java.sql.Blob) {
            return Types.BLOB;
        }
        if (v instanceof java.sql.Clob) {
            return Types.CLOB;
        }
        if (v instanceof Object[] || v instanceof java.sql.Array) {
            return Types.ARRAY;
        }
        return Types.OTHER;
    }

    public static int typeOfValue(Object v) {
        return typeOf(v);
    }

    public static int exactTypeOf(Object v) {
        return typeOf(v);
    }

    public static int getSqlType(Object v) {
        return typeOf(v);
    }

    public static int typeOfColumn(Column column) {
        return column.getSqlType();
    }

    /** The SQL name of a value's type. */
    public static String typeName(Object v) {
        return nameOf(typeOf(v));
    }

    public static String nameOf(int type) {
        return Column.typeName(type);
    }

    /** The type a JDBC caller sees: the drivers' own JSON types are reported as LONGVARCHAR. */
    public static int toJdbcType(int type) {
        switch (type) {
            case 1132:
            case 1133:
            case 1134:
                return Types.LONGVARCHAR;
            case 1112:
                return Types.DOUBLE;
            case 1115:
            case 1116:
                return Types.INTEGER;
            default:
                return type;
        }
    }

    /** Types a SELECT * leaves out: none of the JDBC types. */
    public static boolean isSkippedType(int type) {
        return type == Types.NULL;
    }

    public static boolean isCharType(int type) {
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
                return true;
            default:
                return false;
        }
    }

    public static boolean isNumericType(int type) {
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
                return true;
            default:
                return false;
        }
    }

    /** Whether a value is a constant rather than an expression to evaluate. */
    public static boolean isConstant(Object v) {
        return v == null || typeOf(v) != Types.OTHER;
    }

    public static Long convert(long v) {
        return Long.valueOf(v);
    }

    public static Long toLong(long v) {
        return Long.valueOf(v);
    }

    public static String format(Object v, String charset) throws SQLException {
        return ValueUtil.toText(v, charset);
    }

    /** The SQL type of a node's value by its type byte: an element is SQLXML, a JSON value JSON (1132), other kinds text. */
    public static int typeCodeOf(byte nodeType) {
        if (nodeType == (byte) 0xA2) {
            return Types.SQLXML;
        }
        return nodeType >= 31 && nodeType <= 35 ? 1132 : Types.VARCHAR;
    }

    public static boolean valuesEqual(Object a, Object b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        if (ignoreCase && a instanceof String && b instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        return a.equals(b);
    }

    /** The value of an expression under the data mode and character set. */
    public static Object evaluate(Object expression, int mode, String charset) throws SQLException {
        return com.valsalia.country.Operators.resolve(expression, mode, charset);
    }

    /** Whether an XML value holds a list (more than one item). */
    public static boolean isListValue(com.dorlafen.global.TreeNode value) {
        return value != null && value.getChildCount() > 1;
    }
}
