package com.valsalia.expr;

import com.valsalia.global.ObjectUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Helpers over values that may be expressions (missing from the first commit; only the members
 * the compiled callers use are written).
 */
public class ExpressionUtil {
    /** The type code of a value whose type is not known. */
    public static final int UNKNOWN_TYPE = -19720829;

    private ExpressionUtil() {
    }

    public static boolean isExpression(Object value) {
        return value instanceof Expression;
    }

    /** An expression's value for row n; any other value is itself. */
    public static Object evaluate(Object value, int n, String encoding) throws SQLException {
        return value instanceof Expression ? ((Expression) value).evaluate(n, encoding) : value;
    }

    public static Boolean booleanOf(boolean value) {
        return Boolean.valueOf(value);
    }

    /** The SQL type of a Java value; UNKNOWN_TYPE for null and for a class no type maps to. */
    public static int getObjectType(Object value) {
        if (value instanceof String || value instanceof Character)
            return Types.VARCHAR;
        if (value instanceof Integer)
            return Types.INTEGER;
        if (value instanceof Long || value instanceof BigInteger)
            return Types.BIGINT;
        if (value instanceof Short)
            return Types.SMALLINT;
        if (value instanceof Byte)
            return Types.TINYINT;
        if (value instanceof Double)
            return Types.DOUBLE;
        if (value instanceof Float)
            return Types.REAL;
        if (value instanceof BigDecimal)
            return Types.DECIMAL;
        if (value instanceof Boolean)
            return Types.BOOLEAN;
        if (value instanceof java.sql.Timestamp)
            return Types.TIMESTAMP;
        if (value instanceof java.sql.Time)
            return Types.TIME;
        if (value instanceof java.util.Date)
            return Types.DATE;
        if (value instanceof byte[])
            return Types.VARBINARY;
        if (value instanceof java.sql.Blob)
            return Types.BLOB;
        if (value instanceof java.sql.Clob)
            return Types.CLOB;
        return UNKNOWN_TYPE;
    }

    /** The precision a type always has; 0 for a type whose precision is the column's size. */
    public static int getDefaultPrecision(int type) {
        switch (type) {
        case Types.BIT:
        case Types.BOOLEAN:
            return 1;
        case Types.TINYINT:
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
        default:
            return 0;
        }
    }

    /** The display size of a value (an expression's for row n): the length of its text or bytes. */
    public static int getDisplaySize(Object value, int n) throws SQLException {
        if (value instanceof Expression)
            return ((Expression) value).estimateSize(n);
        if (value == null)
            return 0;
        if (value instanceof byte[])
            return ((byte[]) value).length;
        return value.toString().length();
    }

    /** A condition holds for row n only when it evaluates to TRUE; a null or FALSE result fails it. */
    public static boolean checkCondition(Object condition, int n, String encoding) throws SQLException {
        return Boolean.TRUE.equals(evaluate(condition, n, encoding));
    }

    /** Appends a value's text: an expression's SQL, null as "null", any other value as its string. */
    public static StringBuffer appendValue(StringBuffer buffer, Object value) {
        if (value instanceof Expression)
            return ((Expression) value).appendSql(buffer);
        return buffer.append(value);
    }

    /** The values of the elements (each expression's for row n) in a new array. */
    public static Object[] evaluateArray(Object[] values, int n, String encoding) throws SQLException {
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++)
            result[i] = evaluate(values[i], n, encoding);
        return result;
    }

    /**
     * A value (an expression's for row n) converted to the given SQL type; null stays null and a
     * type with no conversion leaves the value as it is. LONGVARCHAR gives the characters.
     */
    public static Object evaluateAs(int type, Object value, int n, String encoding) throws SQLException {
        Object v = evaluate(value, n, encoding);
        if (v == null)
            return null;
        switch (type) {
        case Types.CHAR:
        case Types.VARCHAR:
            return ObjectUtils.toStringValue(v, encoding);
        case Types.LONGVARCHAR:
            return ObjectUtils.toCharArray(v, encoding);
        case Types.BIT:
        case Types.BOOLEAN:
            return Boolean.valueOf(ObjectUtils.toBoolean(v));
        case Types.TINYINT:
            return Byte.valueOf(ObjectUtils.toByteValue(v, encoding));
        case Types.SMALLINT:
            return Short.valueOf(ObjectUtils.toShortValue(v, encoding));
        case Types.INTEGER:
            return ObjectUtils.toInteger(v, encoding);
        case Types.BIGINT:
            return Long.valueOf(ObjectUtils.toLong(v, encoding));
        case Types.REAL:
            return Float.valueOf(ObjectUtils.toFloat(v, encoding));
        case Types.FLOAT:
        case Types.DOUBLE:
            return Double.valueOf(ObjectUtils.toDouble(v, encoding));
        case Types.NUMERIC:
        case Types.DECIMAL:
            return ObjectUtils.toBigDecimal(v, encoding);
        case Types.DATE:
            return ObjectUtils.toDate(v, encoding);
        case Types.TIME:
            return ObjectUtils.toTime(v, encoding);
        case Types.TIMESTAMP:
            return ObjectUtils.toTimestamp(v, encoding);
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return ObjectUtils.toBytes(v, encoding);
        default:
            return v;
        }
    }

    /** Appends a value as SQL: an expression's SQL, null as NULL, text quoted, any other value as its string. */
    public static StringBuffer appendSql(StringBuffer buffer, Object value) {
        if (value instanceof Expression)
            return ((Expression) value).appendSql(buffer);
        if (value == null)
            return buffer.append("NULL");
        if (value instanceof char[])
            value = new String((char[]) value);
        if (value instanceof String || value instanceof Character)
            return buffer.append('\'').append(value.toString().replace("'", "''")).append('\'');
        return buffer.append(value);
    }

    /** Appends count values from start as SQL, separated by commas. */
    public static StringBuffer appendSqlList(StringBuffer buffer, Object[] values, int start, int count) {
        for (int i = start; i < start + count; i++) {
            if (i > start)
                buffer.append(',');
            appendSql(buffer, values[i]);
        }
        return buffer;
    }

    /** Appends count values from start as text (see appendValue), separated by commas. */
    public static StringBuffer appendTextList(StringBuffer buffer, Object[] values, int start, int count) {
        for (int i = start; i < start + count; i++) {
            if (i > start)
                buffer.append(',');
            appendValue(buffer, values[i]);
        }
        return buffer;
    }
}
