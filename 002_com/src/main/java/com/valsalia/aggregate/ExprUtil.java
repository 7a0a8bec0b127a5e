package com.valsalia.aggregate;

import com.valsalia.collect.TypeConverter;

import java.sql.SQLException;
import java.sql.Types;

/** Static helpers over values that may be expressions. */
public final class ExprUtil {
    private ExprUtil() {
    }

    public static boolean isExpression(Object value) {
        return value instanceof Expression;
    }

    /** A one-operand operator over a value, as the parser's actions build it (ArrayValue's codes). */
    public static Object unary(int operator, Object operand) {
        return new ArrayValue(operator, operand);
    }

    /**
     * An expression made ready to evaluate for the parse's row index and encoding, as the parser's
     * actions take a condition: its constant parts were already taken when its nodes were built
     * (binary), so it is kept as it is.
     */
    public static Object compile(Object expression, int index, String encoding) {
        return expression;
    }

    /** The columns of a compound index key as text, their names joined by '+', as IndexColumn joins their values. */
    public static String joinNames(Object[] columns) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < columns.length; i++)
            text.append(i == 0 ? "" : "+").append(columns[i]);
        return text.toString();
    }

    /** A call of the named function over its arguments (none for function(name)), as the parser's actions build it. */
    public static Object function(String name, Object[] arguments) {
        return new IndexedValue(name, arguments);
    }

    public static Object function(String name) {
        return new IndexedValue(name, new Object[0]);
    }

    /**
     * A two-operand operator over values, as the parser's actions build it: a BinaryValue, whose
     * value is taken at once (for the given row index and encoding) when both operands are plain
     * values and BinaryValue computes the operator (22-24, 32-37).
     */
    public static Object binary(int operator, Object left, Object right, int index, String encoding)
            throws SQLException {
        BinaryValue node = new BinaryValue(operator, left, right);
        if (isExpression(left) || isExpression(right) || left instanceof Object[] || right instanceof Object[])
            return node;
        switch (operator) {
        case 22: case 23: case 24:
        case 32: case 33: case 34: case 35: case 36: case 37:
            return node.evaluate(index, encoding);
        }
        return node;
    }

    /**
     * The terms of a condition joined by operator (63: AND), left to right: a BinaryValue of that
     * operator gives its sides' terms, a list is taken as it is, any other value is one term; null
     * gives null.
     */
    public static com.valsalia.collect.ObjectList toList(Object condition, int operator) {
        if (condition == null || condition instanceof com.valsalia.collect.ObjectList)
            return (com.valsalia.collect.ObjectList) condition;
        com.valsalia.collect.ObjectList terms = new com.valsalia.collect.ObjectList();
        addTerms(terms, condition, operator);
        return terms;
    }

    private static void addTerms(com.valsalia.collect.ObjectList terms, Object value, int operator) {
        if (value instanceof BinaryValue && ((BinaryValue) value).operator == operator) {
            addTerms(terms, ((BinaryValue) value).left, operator);
            addTerms(terms, ((BinaryValue) value).right, operator);
        } else {
            terms.add(value);
        }
    }

    /**
     * A value (an expression's for the row at index) as the Java object of an SQL type, as
     * SqlTypes tells a value's type: text, boolean, the integer and floating types, decimal,
     * bytes, date, time and timestamp; null stays null and another type keeps the value.
     */
    public static Object convert(int sqlType, Object value, int index, String encoding) throws SQLException {
        value = evaluate(value, index, encoding);
        if (value == null)
            return null;
        switch (sqlType) {
        case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.CLOB:
        case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.NCLOB:
            return TypeConverter.toStringValue(value, encoding);
        case Types.BIT: case Types.BOOLEAN:
            return Boolean.valueOf(TypeConverter.toBooleanValue(value));
        case Types.TINYINT:
            return Byte.valueOf(TypeConverter.toByte(value, encoding));
        case Types.SMALLINT:
            return Short.valueOf(TypeConverter.toShort(value, encoding));
        case Types.INTEGER:
            return TypeConverter.toIntegerObject(value, encoding);
        case Types.BIGINT:
            return TypeConverter.toLongObject(value, encoding);
        case Types.REAL:
            return TypeConverter.toFloatObject(value, encoding);
        case Types.FLOAT: case Types.DOUBLE:
            return TypeConverter.toDoubleObject(value, encoding, null);
        case Types.NUMERIC: case Types.DECIMAL:
            return TypeConverter.toBigDecimal(value, encoding);
        case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
            return TypeConverter.toBytes(value, encoding);
        case Types.DATE:
            return new java.sql.Date(TypeConverter.toUtilDate(value, encoding).getTime());
        case Types.TIME:
            return new java.sql.Time(TypeConverter.toUtilDate(value, encoding).getTime());
        case Types.TIMESTAMP:
            return new java.sql.Timestamp(TypeConverter.toUtilDate(value, encoding).getTime());
        default:
            return value;
        }
    }

    /** Whether a value is a value of its own, a constant or a statement parameter, not an expression over rows. */
    public static boolean isValueExpr(Object value) {
        return !isExpression(value) || value instanceof ParameterValue;
    }

    /**
     * A comparison operator (evaluate's codes) over two values of the given SQL types, as a
     * subquery compares its rows: the right value is converted to the left one's type when the
     * types differ (numbers compare as they are); a null operand compares false.
     */
    public static Object compare(int operator, int leftType, Object left, int rightType, Object right, int index,
            String encoding) throws SQLException {
        left = evaluate(left, index, encoding);
        right = evaluate(right, index, encoding);
        if (left == null || right == null)
            return Boolean.FALSE;
        if (leftType != rightType && !(left instanceof Number && right instanceof Number))
            right = convert(leftType, right, index, encoding);
        Object result = evaluate(operator, left, right, index, encoding);
        return result == null ? Boolean.FALSE : result;
    }

    /** An expression's value for the row at index; any other value is its own value. */
    public static Object evaluate(Object value, int index, String encoding) throws SQLException {
        return value instanceof Expression ? ((Expression) value).evaluate(index, encoding) : value;
    }

    /** The first position at or after from where values holds value (equal by equals), else -1. */
    /** Whether a predicate holds for the row at index: its value is true (null is not). */
    public static boolean isTrue(Object predicate, int index, String encoding) throws SQLException {
        return com.valsalia.collect.TypeConverter.toBooleanValue(evaluate(predicate, index, encoding));
    }

    /**
     * A comparison operator applied to two values: 32 &gt;, 33 &lt;, 34 &gt;=, 35 &lt;=, 36 &lt;&gt;,
     * 37 =. A null operand gives null, as SQL compares nothing with null.
     */
    public static Object evaluate(int operator, Object left, Object right, int mode, String encoding)
            throws SQLException {
        if (left == null || right == null)
            return null;
        int sign = compareValues(left, right, encoding);
        switch (operator) {
        case 32: return Boolean.valueOf(sign > 0);
        case 33: return Boolean.valueOf(sign < 0);
        case 34: return Boolean.valueOf(sign >= 0);
        case 35: return Boolean.valueOf(sign <= 0);
        case 36: return Boolean.valueOf(sign != 0);
        case 37: return Boolean.valueOf(sign == 0);
        }
        throw com.valsalia.collect.ErrorFactory.create("Unsupported operator: " + operator, 213249);
    }

    /**
     * Two values compared as a condition compares them (ArrayOps.compare): a long text column's
     * bytes (LONGVARCHAR and CLOB values come as bytes, as every column of a text file without a
     * type scan) read as text against a value that isn't bytes, and text that reads as a number
     * against a number taken as that number.
     */
    public static int compareValues(Object left, Object right, String encoding) throws SQLException {
        return com.valsalia.collect.ArrayOps.compare(comparable(left, right, encoding), comparable(right, left, encoding), encoding);
    }

    private static Object comparable(Object value, Object other, String encoding) throws SQLException {
        if (value instanceof byte[] && other != null && !(other instanceof byte[]))
            value = text(value, encoding);
        if (value instanceof String && other instanceof Number) {
            try {
                return new java.math.BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                // compared as text
            }
        }
        return value;
    }

    /** A value as text: bytes decoded in encoding (the default one when null), another value its string. */
    public static String text(Object value, String encoding) throws SQLException {
        if (value instanceof byte[])
            return com.valsalia.collect.CharsetUtil.decode((byte[]) value, encoding);
        return value.toString();
    }

    public static int indexOf(Object[] values, Object value, int from) {
        for (int i = from; i < values.length; i++)
            if (values[i] == null ? value == null : values[i].equals(value))
                return i;
        return -1;
    }

    /** A copy of a value: expressions and arrays are copied, other values are immutable. */
    public static Object copy(Object value) {
        if (value instanceof Expression)
            return ((Expression) value).clone();
        if (value instanceof Object[]) {
            Object[] a = ((Object[]) value).clone();
            for (int i = 0; i < a.length; i++)
                a[i] = copy(a[i]);
            return a;
        }
        if (value instanceof byte[])
            return ((byte[]) value).clone();
        if (value instanceof char[])
            return ((char[]) value).clone();
        return value;
    }

    /** The widest text of a value of a fixed-size type; -1 for a type whose values vary in size. */
    public static int getTypeSize(int sqlType) throws SQLException {
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return 5; // false
        case Types.TINYINT:
            return 4; // -128
        case Types.SMALLINT:
        case 1116:
            return 6; // -32768
        case Types.INTEGER:
            return 11; // -2147483648
        case Types.BIGINT:
            return 20; // -9223372036854775808
        case Types.REAL:
            return 15; // -3.4028235E38
        case Types.FLOAT:
        case Types.DOUBLE:
        case 1112:
            return 24; // -1.7976931348623157E308
        case Types.DATE:
            return 10; // yyyy-MM-dd
        case Types.TIME:
            return 8; // HH:mm:ss
        case Types.TIMESTAMP:
            return 19; // yyyy-MM-dd HH:mm:ss
        case 1115:
            return 1;
        default:
            return -1;
        }
    }

    /** The display size of a type's fixed-size values, else of the value's text, else fallback. */
    public static int displayTypeOf(int sqlType, Object value, int fallback) throws SQLException {
        int size = getTypeSize(sqlType);
        return size < 0 ? getObjectSize(value, fallback) : size;
    }

    /** The length of a value's text (or of its bytes); fallback when it has none. */
    public static int getObjectSize(Object value, int fallback) throws SQLException {
        if (value instanceof Expression)
            value = null;
        if (value == null)
            return fallback;
        if (value instanceof byte[])
            return ((byte[]) value).length;
        if (value instanceof char[])
            return ((char[]) value).length;
        return value.toString().length();
    }

    /**
     * Appends a value as SQL text: an expression its own text, a string as a quoted literal, an
     * array as a comma-separated list, null as NULL.
     */
    public static StringBuffer appendSql(StringBuffer sql, Object value) {
        if (value instanceof Expression)
            return ((Expression) value).appendTo(sql);
        if (value == null)
            return sql.append("NULL");
        if (value instanceof String)
            return sql.append('\'').append(((String) value).replace("'", "''")).append('\'');
        if (value instanceof Object[])
            return appendSql(sql, (Object[]) value, 0, ((Object[]) value).length);
        return sql.append(value);
    }

    /** Appends the values from index from to index to (exclusive) as SQL text, separated by commas. */
    public static StringBuffer appendSql(StringBuffer sql, Object[] values, int from, int to) {
        for (int i = from; i < to; i++) {
            if (i > from)
                sql.append(',');
            appendSql(sql, values[i]);
        }
        return sql;
    }

    /**
     * Appends a value as its display text, what toString shows: an expression or other value by
     * toString, a string quoted when quoteStrings is set, an array as a comma-separated list, null
     * as NULL.
     */
    public static StringBuffer appendText(StringBuffer sql, Object value, boolean quoteStrings) {
        if (value == null)
            return sql.append("NULL");
        if (value instanceof String && quoteStrings)
            return sql.append('\'').append(((String) value).replace("'", "''")).append('\'');
        if (value instanceof Object[])
            return appendText(sql, (Object[]) value, 0, ((Object[]) value).length);
        return sql.append(value);
    }

    /** Appends the values from index from to index to (exclusive) as display text, separated by commas. */
    public static StringBuffer appendText(StringBuffer sql, Object[] values, int from, int to) {
        for (int i = from; i < to; i++) {
            if (i > from)
                sql.append(',');
            appendText(sql, values[i], true);
        }
        return sql;
    }

    /** A value as SQL text. */
    public static String toSql(Object value) {
        return appendSql(new StringBuffer(), value).toString();
    }

    /**
     * An arithmetic operator applied to two numbers: 22 adds, where a null operand adds nothing
     * (the aggregates sum their values through it), 23 subtracts and 24 divides, null when an
     * operand is.
     * Floating operands give a double, others a BigDecimal.
     */
    public static Number calculate(int operator, Number left, Number right) throws SQLException {
        switch (operator) {
        case 22:
            if (left == null)
                return right;
            if (right == null)
                return left;
            if (isFloating(left) || isFloating(right))
                return Double.valueOf(left.doubleValue() + right.doubleValue());
            return toDecimal(left).add(toDecimal(right));
        case 23:
            if (left == null || right == null)
                return null;
            if (isFloating(left) || isFloating(right))
                return Double.valueOf(left.doubleValue() - right.doubleValue());
            return toDecimal(left).subtract(toDecimal(right));
        case 24:
            if (left == null || right == null)
                return null;
            if (isFloating(left) || isFloating(right))
                return Double.valueOf(left.doubleValue() / right.doubleValue());
            if (toDecimal(right).signum() == 0)
                throw com.valsalia.collect.ErrorFactory.create("Division by zero", 213249);
            return toDecimal(left).divide(toDecimal(right), java.math.MathContext.DECIMAL64);
        }
        throw com.valsalia.collect.ErrorFactory.create("Unsupported operator: " + operator, 213249);
    }

    /**
     * An arithmetic operator (calculate's codes) applied to an operand's value for the row at index
     * and a decimal, as a condition widens a scaled number by half a unit; null when the value is.
     */
    public static Object compute(int operator, Object left, java.math.BigDecimal right, int index, String encoding)
            throws SQLException {
        Object value = evaluate(left, index, encoding);
        if (value == null)
            return null;
        Number number = value instanceof Number ? (Number) value
                : com.valsalia.collect.TypeConverter.toBigDecimal(value, encoding);
        return calculate(operator, number, right);
    }

    /**
     * Whether a sum or average keeps a first value as it is: a decimal or a floating value, which
     * calculate adds without overflow; other numbers start the sum as BigDecimal.
     */
    public static boolean isAccumulatorType(Object value) {
        return value instanceof java.math.BigDecimal || value instanceof Double || value instanceof Float;
    }

    static boolean isFloating(Number value) {
        return value instanceof Double || value instanceof Float;
    }

    static java.math.BigDecimal toDecimal(Number value) {
        if (value instanceof java.math.BigDecimal)
            return (java.math.BigDecimal) value;
        if (value instanceof java.math.BigInteger)
            return new java.math.BigDecimal((java.math.BigInteger) value);
        return java.math.BigDecimal.valueOf(value.longValue());
    }
}
