package com.valsalia.aggregate;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.expression.Condition;
import com.valsalia.expression.Expression;
import com.valsalia.expression.SqlFunction;
import com.valsalia.expression.UnaryExpression;
import com.valsalia.global.DottedName;
import com.valsalia.global.KeyEquality;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.SQLException;

/**
 * The engine's binary operators on two values. Written from its callers: the comparisons 1031 (&gt;),
 * 1032 (&lt;), 1033 (&gt;=), 1034 (&lt;=), 1035 (&lt;&gt;) and 1036/1037 (=), with the codes the
 * index filters give them, 1042 (AND) and 1043 (OR) in SQL's three-valued logic, and 1101, a
 * structured value's property by name. A null operand gives null. Where an operand is a column, an
 * expression or a row, the operator is a Condition, worked out when it is read.
 */
public class Converter {
    public static Object evaluate(int op, Object left, Object right, int flags, Object label) throws SQLException {
        if (op == 1101 && (left == null || left instanceof com.valsalia.global.StructuredValue))
            return memberOf(left, String.valueOf(right));
        if (!isPlainValue(left) || !isPlainValue(right))
            return new Condition(op, left, right);
        if (op == 1042 || op == 1043) {
            Boolean a = (Boolean) convert(java.sql.Types.BOOLEAN, left, flags, null), b = (Boolean) convert(java.sql.Types.BOOLEAN, right, flags, null);
            if (op == 1042 ? Boolean.FALSE.equals(a) || Boolean.FALSE.equals(b) : Boolean.TRUE.equals(a) || Boolean.TRUE.equals(b))
                return Boolean.valueOf(op == 1043);
            return a == null || b == null ? null : Boolean.valueOf(op == 1042);
        }
        switch (op) {
        case 1031:
        case 1032:
        case 1033:
        case 1034:
        case 1035:
        case 1036:
        case 1037:
            break;
        default:
            throw ErrorFactory.create("Unsupported operator: " + op, 139264);
        }
        if (left == null || right == null) {
            return null;
        }
        int order = ArrayUtil.compare(left, right, label instanceof String ? (String)label : null);
        boolean result;
        switch (op) {
        case 1031:
            result = order > 0;
            break;
        case 1032:
            result = order < 0;
            break;
        case 1033:
            result = order >= 0;
            break;
        case 1034:
            result = order <= 0;
            break;
        case 1035:
            result = order != 0;
            break;
        default:
            result = order == 0;
        }
        return result ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * 1101, a property of a structured value by its name, as BaseConnection walks a bound
     * variable's dotted name: a JSON object's or map's value under the name, null where it has none.
     */
    private static Object memberOf(Object value, String name) {
        if (value instanceof com.valsalia.json.JsonObject)
            return ((com.valsalia.json.JsonObject) value).getValue(name, false);
        if (value instanceof com.valsalia.json.JsonMap)
            return ((com.valsalia.json.JsonMap) value).get(name);
        return null;
    }

    /** A value, as against a column, an expression or a row that a statement works out when it runs. */
    private static boolean isPlainValue(Object value) {
        return value == null || value instanceof Number || value instanceof String || value instanceof Boolean
                || value instanceof Character || value instanceof java.util.Date || value instanceof byte[];
    }

    /**
     * Whether a value of an INSERT's row is worked out as each row is written (a column, an
     * expression), as BaseConnection sends a row of plain values alone as one batch.
     */
    public static boolean isMarker(Object value) {
        return !isPlainValue(value);
    }

    /** Whether a number is one of the JDK's own number classes, which the aggregates keep as they are. */
    public static boolean isNativeNumber(Object value) {
        return value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte
                || value instanceof Double || value instanceof Float || value instanceof BigDecimal
                || value instanceof BigInteger;
    }

    /**
     * The arithmetic operators the aggregates use: 1051 adds (SUM), 1054 divides (AVG). A null
     * operand is no value yet, so the other one is the result. Whole numbers add as a Long,
     * decimals as a BigDecimal, the rest as a Double.
     */
    public static Number calculate(int op, Number left, Number right) throws SQLException {
        if (op != 1051 && op != 1054)
            throw ErrorFactory.create("Unsupported operator: " + op, 139264);
        if (left == null)
            return right;
        if (right == null)
            return left;
        if (left instanceof BigDecimal || right instanceof BigDecimal || left instanceof BigInteger
                || right instanceof BigInteger) {
            BigDecimal a = new BigDecimal(left.toString());
            BigDecimal b = new BigDecimal(right.toString());
            return op == 1051 ? a.add(b) : a.divide(b, MathContext.DECIMAL64);
        }
        if (op == 1051 && isWhole(left) && isWhole(right))
            return Long.valueOf(left.longValue() + right.longValue());
        return Double.valueOf(op == 1051 ? left.doubleValue() + right.doubleValue() : left.doubleValue() / right.doubleValue());
    }

    private static boolean isWhole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /**
     * The fixed display width of a java.sql.Types code, 0 where its values vary in width, as
     * ColumnMeta.getDisplaySize gives it for a column of that type.
     */
    public static int displaySizeOf(int sqlType) {
        com.valsalia.sql.common.ColumnDescriptor column = new com.valsalia.sql.common.ColumnDescriptor();
        column.setSqlType(sqlType);
        return column.getDisplaySize();
    }

    /**
     * The display length of a value, as ResultColumn and ValuesStatement size a column by its first
     * value: a string's characters, a byte array's bytes, another value's text; a null value has
     * none to measure and takes charSize, the width the caller falls back on.
     */
    public static int lengthOf(Object value, int charSize) throws SQLException {
        if (value == null)
            return charSize;
        if (value instanceof byte[])
            return ((byte[]) value).length;
        return value.toString().length();
    }
    /**
     * The terms of a condition joined by the operator op (1042 as SelectBuilder and
     * TableUpdateWriter split a WHERE), left to right: a Condition of that operator gives the terms
     * of both its sides, any other value is one term, and null gives no list.
     */
    public static ObjectArrayList toList(Object value, int op) {
        if (value == null)
            return null;
        ObjectArrayList list = new ObjectArrayList();
        addTerms(list, value, op);
        return list;
    }

    private static void addTerms(ObjectArrayList list, Object value, int op) {
        if (value instanceof Condition && ((Condition) value).operator == op) {
            addTerms(list, ((Condition) value).left, op);
            addTerms(list, ((Condition) value).right, op);
        } else
            list.add(value);
    }

    /**
     * A value as it is read under the connection's flags and charset: an expression gives its
     * value (RowValueHolder keeps it per row, ExcelTable writes it), any other value is itself.
     */
    public static Object convert(Object value, int flags, String charset) throws SQLException {
        return value instanceof Expression ? ((Expression) value).getValue(flags, charset) : value;
    }

    /**
     * The java.sql.Types code a declared type stands for, as BoundValue reads a variable's type:
     * the code itself, or -1 where it names no type of its own (NULL, OTHER), so that the type is
     * taken from the value instead (inferType).
     */
    public static int resolveType(int sqlType) {
        return sqlType == java.sql.Types.NULL || sqlType == java.sql.Types.OTHER ? -1 : sqlType;
    }

    /**
     * The java.sql.Types code an aggregate's slot holds a value of sqlType as (AggregateFunction's
     * getTypeFor): that code, or where it names no type of its own the value's, or the type given
     * where there is no value either.
     */
    public static int resolveType(int sqlType, Object value, int type) {
        int resolved = resolveType(sqlType);
        if (resolved >= 0)
            return resolved;
        return value != null ? inferType(value, type) : type;
    }

    /** The java.sql.Types code of a value, as a variable without a declared type takes it. */
    public static int inferType(Object value, int tableType) {
        return com.valsalia.sql.common.ValueConverter.getSqlType(value);
    }

    /**
     * A value as a value of a java.sql.Types code, as a bound variable and a pivot's values are
     * stored: it is read first (an expression gives its value), then turned into the Java type of
     * the code; a code without a Java type of its own, and null, leave it as read.
     */
    public static Object convert(int sqlType, Object value, int flags, String charset) throws SQLException {
        value = convert(value, flags, charset);
        if (value == null)
            return null;
        switch (sqlType) {
        case java.sql.Types.BIT:
        case java.sql.Types.BOOLEAN:
            return value instanceof Boolean ? value : Boolean.valueOf(KeyEquality.toBoolean(value, charset));
        case java.sql.Types.TINYINT:
        case java.sql.Types.SMALLINT:
        case java.sql.Types.INTEGER:
            return value instanceof Integer ? value : Integer.valueOf(KeyEquality.toInt(value, charset));
        case java.sql.Types.BIGINT:
            return value instanceof Long ? value : Long.valueOf(KeyEquality.toLong(value, charset));
        case java.sql.Types.REAL:
        case java.sql.Types.FLOAT:
        case java.sql.Types.DOUBLE:
            return value instanceof Double ? value : Double.valueOf(KeyEquality.toDouble(value, charset, null));
        case java.sql.Types.DECIMAL:
        case java.sql.Types.NUMERIC:
            return value instanceof BigDecimal ? value : KeyEquality.toBigDecimal(value, charset);
        case java.sql.Types.CHAR:
        case java.sql.Types.VARCHAR:
        case java.sql.Types.LONGVARCHAR:
            return value instanceof String ? value : KeyEquality.toText(value, charset);
        case java.sql.Types.DATE:
            return KeyEquality.toDate(value, null, charset, null, true);
        case java.sql.Types.TIME:
            return KeyEquality.toTime(value, null, charset, null, true);
        case java.sql.Types.TIMESTAMP:
            return KeyEquality.toTimestamp(value, null, charset, null, true);
        default:
            return value;
        }
    }

    /** A value's SQL text, as append gives it. */
    public static String toText(Object value) {
        return append(new StringBuffer(), value).toString();
    }

    /**
     * A value's SQL text appended to sb: an expression's own text, a string quoted (a quote
     * doubled), null as NULL, another value as its text.
     */
    public static StringBuffer append(StringBuffer sb, Object value) {
        if (value instanceof Expression)
            return ((Expression) value).appendValue(sb);
        if (value == null)
            return sb.append("NULL");
        if (value instanceof String)
            return sb.append('\'').append(((String) value).replace("'", "''")).append('\'');
        return sb.append(value);
    }

    /**
     * A function called by name, as SqlParseActions builds a call: an aggregate where the name is
     * one (AggregateFunction.create, COUNT(*) with one null argument), else a SqlFunction of that
     * name.
     */
    public static Object invoke(String name, Object[] args) throws SQLException {
        AggregateFunction aggregate = AggregateFunction.create(name, false, args);
        return aggregate != null ? aggregate : new SqlFunction(name, args, null);
    }

    /** A function called by name with no arguments. */
    public static Object resolveName(String name) throws SQLException {
        return invoke(name, new Object[0]);
    }

    /**
     * An aggregate with DISTINCT (where the flag is given), ORDER BY and SEPARATOR, as GROUP_CONCAT
     * and XMLAGG take them: one argument, the arguments, the ORDER BY terms or null and the
     * separator or null. A name that is no aggregate is refused.
     */
    public static Object invokeWithOptions(String name, Boolean distinct, ObjectArrayList args, ObjectArrayList orderBy,
            String separator) throws SQLException {
        Object[] packed = { args.toArray(), orderBy == null ? null : orderBy.toArray(), separator };
        AggregateFunction aggregate = AggregateFunction.create(name, distinct != null, new Object[] { packed });
        if (aggregate == null)
            throw ErrorFactory.create("Syntax Error: " + name + " is no aggregate function.", 0x42000);
        return aggregate;
    }

    /**
     * Whether a condition holds: its value under the flags and charset is TRUE, as the row filters
     * test a condition on the row they loaded (accepts and matches were other names for it, with the
     * same condition, flags and charset).
     */
    public static boolean isTrue(Object condition, int flags, String charset) throws SQLException {
        return Boolean.TRUE.equals(convert(condition, flags, charset));
    }

    /**
     * Each term's value into the same place of result, read under the flags and charset, as
     * AbstractRowSet2 builds a row's arguments on the row it stands on.
     */
    public static void copyValues(Object[] terms, Object[] result, int flags, String charset) throws SQLException {
        for (int i = 0; i < terms.length; i++)
            result[i] = convert(terms[i], flags, charset);
    }

    /** An operator on one operand, as the parser builds NOT, IS [NOT] NULL and the other unary ones. */
    public static Object unary(int op, Object operand) {
        return new UnaryExpression(op, operand);
    }

    /**
     * A value's key text, which aggregates and bound values are told apart by: a term's own key
     * (SqlExpression), an expression's text, another value's SQL text.
     */
    public static StringBuffer appendKey(StringBuffer sb, Object value) {
        if (value instanceof SqlExpression)
            return ((SqlExpression) value).appendTo(sb);
        return append(sb, value);
    }

    /** A value as SQL shows it: a term as its text, a string quoted where quote is set. */
    public static StringBuffer appendSql(StringBuffer sb, Object value, boolean quote) {
        if (value instanceof String && !quote)
            return sb.append((String) value);
        if (value instanceof SqlExpression || value instanceof Expression)
            return sb.append(value.toString());
        return append(sb, value);
    }

    /** Values from to to (not included) as SQL shows them, a comma between two. */
    public static StringBuffer appendSqlList(StringBuffer sb, Object[] values, int from, int to) {
        for (int i = from; i < to; i++) {
            if (i > from)
                sb.append(',');
            appendSql(sb, values[i], true);
        }
        return sb;
    }

    /** Values from to to (not included) as their key text, a comma between two. */
    public static StringBuffer appendKeyList(StringBuffer sb, Object[] values, int from, int to) {
        for (int i = from; i < to; i++) {
            if (i > from)
                sb.append(',');
            appendKey(sb, values[i]);
        }
        return sb;
    }

    /** A dotted name's text, as a bound value is keyed by it. */
    public static StringBuffer appendName(StringBuffer sb, DottedName name) {
        return sb.append(name.getName());
    }

    /** The label of an index on several columns, as CREATE INDEX folds them into one: their names, comma separated. */
    public static String labelOf(com.valsalia.expression.ColumnReference[] columns) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0)
                sb.append(',');
            appendName(sb, columns[i].getPath());
        }
        return sb.toString();
    }
}
