package com.valsalia.expr;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.SQLState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Helpers over values that may be expressions (missing from the first commit; only the members
 * the compiled callers use are written). Operator codes, as the expression nodes carry them:
 * 15 *, 17 +, 18 -, 19 /, 20 MOD, 21 || and 22 $ (left text found in the right); 25 =, 32 the
 * exact =, 31 <>, 27 >, 28 <, 29 >=, 30 <=; 33 LIKE, 34 ILIKE, 35 IN, 36 BETWEEN, 38 EXISTS,
 * 127 ALL, 128 ANY; 58 AND, 59 OR; the unary 23 +, 24 -, 60 NOT, 141 IS NULL, 142 IS NOT NULL.
 * An expression's key (hashKey) is the SQL type of its value.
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

    /**
     * A prepared INSERT's literal rows evaluated again for a new run, as its parameters may have
     * changed: one value per target column of each row; null when it has no literal rows.
     */
    public static Object[][] prepareValues(Object[][] rows, int[] columns, int n, String encoding) throws SQLException {
        if (rows == null)
            return null;
        Object[][] values = new Object[rows.length][columns.length];
        for (int i = 0; i < rows.length; i++)
            for (int j = 0; j < columns.length; j++)
                values[i][j] = evaluate(rows[i][j], n, encoding);
        return values;
    }

    /** An expression as the parser hands it on: a parenthesized single item is that item. */
    public static Object resolve(Object expression, String sql) {
        while (expression instanceof Object[] && ((Object[]) expression).length == 1)
            expression = ((Object[]) expression)[0];
        return expression;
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
        if (value instanceof char[])
            return ((char[]) value).length;
        return value.toString().length();
    }

    /** Whether an aggregate function stands anywhere in the expression (the planner keeps such HAVING conditions). */
    public static boolean containsAggregate(Object value) {
        if (value instanceof AggregateCall)
            return true;
        if (value instanceof SqlPredicate)
            return containsAggregate(((SqlPredicate) value).left) || containsAggregate(((SqlPredicate) value).right);
        if (value instanceof UnaryPredicate)
            return containsAggregate(((UnaryPredicate) value).operand);
        if (value instanceof Wrapper)
            return containsAggregate(((Wrapper) value).getTarget());
        if (value instanceof FunctionCall)
            return containsAggregate(((FunctionCall) value).getArguments());
        if (value instanceof Object[]) {
            Object[] items = (Object[]) value;
            for (int i = 0; i < items.length; i++)
                if (containsAggregate(items[i]))
                    return true;
        }
        return false;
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

    /** A clause list that holds nothing: null or of no elements. */
    public static boolean isEmptyArray(Object[] values) {
        return values == null || values.length == 0;
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static Boolean toBoolean(boolean value) {
        return value ? Boolean.TRUE : Boolean.FALSE;
    }

    /** Puts the value of each of values (an expression's for row n) in the same slot of result. */
    public static void evaluateInto(Object[] values, Object[] result, int n, String encoding) throws SQLException {
        for (int i = 0; i < values.length; i++)
            result[i] = evaluate(values[i], n, encoding);
    }

    /** The SQL type an operator's result always has; UNKNOWN_TYPE when it follows its operands. */
    public static int operatorKey(int operator) {
        switch (operator) {
        case 25: case 27: case 28: case 29: case 30: case 31: case 32:
        case 33: case 34: case 35: case 36: case 38:
        case 58: case 59: case 60: case 127: case 128: case 141: case 142:
            return Types.BIT;
        case 21:
            return Types.VARCHAR;
        case 22:
            return Types.BIT;
        default:
            return UNKNOWN_TYPE;
        }
    }

    /** The SQL type of an operand: a node's key, a function's type, a constant's type. */
    public static int hashKeyOf(Object value) {
        if (value instanceof SqlPredicate)
            return ((SqlPredicate) value).hashKey();
        if (value instanceof UnaryPredicate)
            return ((UnaryPredicate) value).hashKey();
        if (value instanceof FunctionCall)
            return ((FunctionCall) value).getType();
        return getObjectType(value);
    }

    /** The type two operands combine to: the wider of two numbers, else the known one (the left first). */
    public static int combineKeys(int left, int right) {
        int l = numericRank(left), r = numericRank(right);
        if (l > 0 && r > 0)
            return l >= r ? left : right;
        return left == UNKNOWN_TYPE ? right : left;
    }

    private static int numericRank(int type) {
        switch (type) {
        case Types.TINYINT: return 1;
        case Types.SMALLINT: return 2;
        case Types.INTEGER: return 3;
        case Types.BIGINT: return 4;
        case Types.NUMERIC: case Types.DECIMAL: return 5;
        case Types.REAL: return 6;
        case Types.FLOAT: case Types.DOUBLE: return 7;
        default: return 0;
        }
    }

    /** The display size of a result of the type: its fixed precision, else the operand's size. */
    public static int estimateSize(int type, Object operand, int n) throws SQLException {
        int size = getDefaultPrecision(type);
        return size > 0 ? size : getDisplaySize(operand, n);
    }

    /** The display size of a binary result of the type: its fixed precision, else the operands' sizes added. */
    public static int estimateBinarySize(int type, Object[] operands, int n, SqlPredicate node) throws SQLException {
        int size = getDefaultPrecision(type);
        if (size > 0)
            return size;
        for (int i = 0; i < operands.length; i++)
            if (!(operands[i] instanceof Object[]))
                size += getDisplaySize(operands[i], n);
        return size;
    }

    /** Appends a value as readable text: an expression as it prints itself, text quoted when quote is set. */
    public static StringBuffer appendText(StringBuffer buffer, Object value, boolean quote) {
        if (value instanceof char[])
            value = new String((char[]) value);
        if (quote && value instanceof String)
            return buffer.append('\'').append(value).append('\'');
        return buffer.append(value);
    }

    public static String operatorSymbol(int operator) {
        switch (operator) {
        case 15: return "*";
        case 17: case 23: return "+";
        case 18: case 24: return "-";
        case 19: return "/";
        case 20: return " MOD ";
        case 21: return "||";
        case 22: return "$";
        case 25: case 32: return "=";
        case 31: return "<>";
        case 27: return ">";
        case 28: return "<";
        case 29: return ">=";
        case 30: return "<=";
        case 58: return "AND";
        case 59: return "OR";
        case 60: return "NOT";
        case 127: return " ALL";
        case 128: return " ANY";
        case 141: return " IS NULL";
        case 142: return " IS NOT NULL";
        default: return " ?" + operator + "? ";
        }
    }

    /** How tightly an operator binds; a higher number binds tighter. */
    public static int precedenceOf(int operator) {
        switch (operator) {
        case 59: return 1;
        case 58: return 2;
        case 60: return 3;
        case 25: case 27: case 28: case 29: case 30: case 31: case 32:
        case 33: case 34: case 35: case 36: case 38: case 127: case 128: case 141: case 142:
            return 4;
        case 17: case 18: case 21: case 22: return 5;
        case 15: case 19: case 20: return 6;
        case 23: case 24: return 7;
        default: return 8;
        }
    }

    /** The parser's unary node: NOT (60), sign (23, 24), IS [NOT] NULL (141, 142) over an operand. */
    public static Object createUnary(int operator, Object operand, String sql) {
        return new UnaryPredicate(operator, operand);
    }

    /** A sign applied to a number literal, folded into the number. */
    public static Object createNumberUnary(int operator, Number value) throws SQLException {
        return applyUnary(operator, value, null);
    }

    /** The parser's binary node: an operator over a left and a right operand, in that order. */
    public static Object createBinary(int operator, Object left, Object right, int n, String sql) {
        return new SqlPredicate(operator, left, right);
    }

    /** A unary operator applied to a value; null stays null but for IS [NOT] NULL. */
    public static Object applyUnary(int operator, Object value, String encoding) throws SQLException {
        switch (operator) {
        case 141:
            return toBoolean(value == null);
        case 142:
            return toBoolean(value != null);
        case 60:
            return value == null ? null : toBoolean(!ObjectUtils.toBoolean(value));
        case 23:
            return value;
        case 24:
            return value == null ? null : arithmetic(18, Integer.valueOf(0), value, encoding);
        default:
            throw SQLState.SQLException("Unknown operator " + operatorSymbol(operator), 270336);
        }
    }

    /**
     * A binary operator applied to two values. AND and OR follow three-valued logic; the other
     * operators give null when a value is null.
     */
    public static Object applyBinary(int operator, Object left, Object right, int n, String encoding) throws SQLException {
        switch (operator) {
        case 58:
            if (Boolean.FALSE.equals(left) || Boolean.FALSE.equals(right))
                return Boolean.FALSE;
            if (left == null || right == null)
                return null;
            return toBoolean(ObjectUtils.toBoolean(left) && ObjectUtils.toBoolean(right));
        case 59:
            if (Boolean.TRUE.equals(left) || Boolean.TRUE.equals(right))
                return Boolean.TRUE;
            if (left == null || right == null)
                return null;
            return toBoolean(ObjectUtils.toBoolean(left) || ObjectUtils.toBoolean(right));
        }
        if (left == null || right == null)
            return null;
        switch (operator) {
        case 25:
        case 32:
            return toBoolean(ArrayUtils.compareValues(left, right, encoding) == 0);
        case 31:
            return toBoolean(ArrayUtils.compareValues(left, right, encoding) != 0);
        case 27:
            return toBoolean(ArrayUtils.compareValues(left, right, encoding) > 0);
        case 28:
            return toBoolean(ArrayUtils.compareValues(left, right, encoding) < 0);
        case 29:
            return toBoolean(ArrayUtils.compareValues(left, right, encoding) >= 0);
        case 30:
            return toBoolean(ArrayUtils.compareValues(left, right, encoding) <= 0);
        case 21:
            return ObjectUtils.toStringValue(left, encoding) + ObjectUtils.toStringValue(right, encoding);
        case 22:
            return toBoolean(ObjectUtils.toStringValue(right, encoding).indexOf(ObjectUtils.toStringValue(left, encoding)) >= 0);
        case 15:
        case 17:
        case 18:
        case 19:
        case 20:
            return arithmetic(operator, left, right, encoding);
        default:
            throw SQLState.SQLException("Unknown operator " + operatorSymbol(operator), 270336);
        }
    }

    /** Arithmetic in the wider kind of the two numbers: double, decimal, or long (int for two ints). */
    private static Number arithmetic(int operator, Object left, Object right, String encoding) throws SQLException {
        Number l = left instanceof Number ? (Number) left : ObjectUtils.toBigDecimal(left, encoding);
        Number r = right instanceof Number ? (Number) right : ObjectUtils.toBigDecimal(right, encoding);
        if (l instanceof Double || l instanceof Float || r instanceof Double || r instanceof Float) {
            double a = l.doubleValue(), b = r.doubleValue();
            switch (operator) {
            case 15: return Double.valueOf(a * b);
            case 17: return Double.valueOf(a + b);
            case 18: return Double.valueOf(a - b);
            case 19: return Double.valueOf(a / b);
            default: return Double.valueOf(a % b);
            }
        }
        if (l instanceof BigDecimal || r instanceof BigDecimal || l instanceof BigInteger || r instanceof BigInteger) {
            BigDecimal a = new BigDecimal(l.toString()), b = new BigDecimal(r.toString());
            switch (operator) {
            case 15: return a.multiply(b);
            case 17: return a.add(b);
            case 18: return a.subtract(b);
            case 19:
                if (b.signum() == 0)
                    throw SQLState.SQLException("Division by zero", 270336);
                return a.divide(b, java.math.MathContext.DECIMAL64);
            default:
                if (b.signum() == 0)
                    throw SQLState.SQLException("Division by zero", 270336);
                return a.remainder(b);
            }
        }
        long a = l.longValue(), b = r.longValue(), v;
        switch (operator) {
        case 15: v = a * b; break;
        case 17: v = a + b; break;
        case 18: v = a - b; break;
        default:
            if (b == 0)
                throw SQLState.SQLException("Division by zero", 270336);
            v = operator == 19 ? a / b : a % b;
        }
        if (l instanceof Integer && r instanceof Integer && v == (int) v)
            return Integer.valueOf((int) v);
        return Long.valueOf(v);
    }
}
