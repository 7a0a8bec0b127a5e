package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.global.SQLID;
import com.valsalia.sql.common.ValueConverter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The operators of SQL expressions: evaluating expression trees and applying an operator to
 * values, building the nodes of a parsed expression, the types and sizes of results, and the SQL
 * text of values and expressions.
 *
 * Operator codes: 1031 &gt;, 1032 &lt;, 1033 &gt;=, 1034 &lt;=, 1035 &lt;&gt;, 1036 =, 1041 NOT,
 * 1042 AND, 1043 OR, 1051 +, 1052 -, 1053 *, 1054 /, 1055 %, 1026 unary minus, 1076 IS NOT NULL,
 * 1077 IS NULL, 1072 LIKE.
 */
public final class Operators {
    /** The type code of a value whose type isn't known yet. */
    public static final int UNKNOWN_TYPE = -80298029;

    private Operators() {
    }

    // ---------------------------------------------------------------- evaluation

    /**
     * The value of EXPR: an expression's value for MODE (the row or evaluation mode it is asked
     * in), each element's value for an array, and any other object itself.
     */
    public static Object evaluate(Object expr, int mode, String charset) throws SQLException {
        if (expr instanceof Expression) {
            return ((Expression) expr).evaluate(mode, charset);
        }
        if (expr instanceof Object[]) {
            return evaluateAll((Object[]) expr, mode, charset);
        }
        return expr;
    }

    public static Object[] evaluateAll(Object[] args, int mode, String charset) throws SQLException {
        Object[] r = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            r[i] = evaluate(args[i], mode, charset);
        }
        return r;
    }

    /** Whether condition COND holds: its value is true. A missing condition holds. */
    public static boolean matches(Object cond, int mode, String charset) throws SQLException {
        if (cond == null) {
            return true;
        }
        return ObjectUtil.isTrue(evaluate(cond, mode, charset), charset);
    }

    /**
     * Operator OP applied to the values A and B: a comparison or logical operator gives a
     * Boolean (null when a value is null), an arithmetic one a number. TYPE is the SQL type the
     * values are compared or computed in, 0 or unknown for their own.
     */
    public static Object evaluate(int op, Object a, Object b, int type, String charset) throws SQLException {
        switch (op) {
        case 1042:
            return and(a, b, charset);
        case 1043:
            return or(a, b, charset);
        case 1072:
            return a == null || b == null ? null : Boolean.valueOf(ColumnSet.like(ObjectUtil.toStringValue(a, charset), ObjectUtil.toStringValue(b, charset), null));
        case 1031:
        case 1032:
        case 1033:
        case 1034:
        case 1035:
        case 1036: {
            if (a == null || b == null) {
                return null;
            }
            int c = compareAs(a, b, type, charset);
            return Boolean.valueOf(test(op, c));
        }
        case 1051:
        case 1052:
        case 1053:
        case 1054:
        case 1055:
            if (a == null || b == null) {
                return null;
            }
            if (op == 1051 && (a instanceof String || b instanceof String) && !(isNumeric(a) && isNumeric(b))) {
                return ObjectUtil.toStringValue(a, charset) + ObjectUtil.toStringValue(b, charset);
            }
            return calculate(op, toNumber(a, charset), toNumber(b, charset));
        default:
            throw ErrorFactory.create("Operator " + SQLID.getKeyword(op) + " can't be applied to values", 270336);
        }
    }

    /**
     * Operator OP applied to A and B, each given with its type code; the values are compared in
     * the type of A when it is known.
     */
    public static Object evaluate(int op, int typeA, Object a, int typeB, Object b, int mode, String charset) throws SQLException {
        return evaluate(op, a, b, typeA != UNKNOWN_TYPE ? typeA : typeB, charset);
    }

    /** Unary operator OP applied to VALUE. */
    public static Object apply(int op, Object value) throws SQLException {
        switch (op) {
        case 1041:
            return ObjectUtil.negate(value, null);
        case 1026:
            return value == null ? null : calculate(1053, toNumber(value, null), Integer.valueOf(-1));
        case 1076:
            return Boolean.valueOf(value != null);
        case 1077:
            return Boolean.valueOf(value == null);
        case 1058:
            return value == null ? null : Long.valueOf(~ObjectUtil.toLong(value, null));
        default:
            return value;
        }
    }

    /** The arithmetic operator OP applied to two numbers, in the wider of their types. */
    public static Number calculate(int op, Number a, Number b) throws SQLException {
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal || a instanceof BigInteger || b instanceof BigInteger) {
            BigDecimal x = ObjectUtil.toBigDecimal(a, null);
            BigDecimal y = ObjectUtil.toBigDecimal(b, null);
            switch (op) {
            case 1051:
                return x.add(y);
            case 1052:
                return x.subtract(y);
            case 1053:
                return x.multiply(y);
            case 1054:
                if (y.signum() == 0) {
                    throw ErrorFactory.create("Division by zero", 0x22012);
                }
                return x.divide(y, MathContext.DECIMAL64);
            default:
                if (y.signum() == 0) {
                    throw ErrorFactory.create("Division by zero", 0x22012);
                }
                return x.remainder(y);
            }
        }
        if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
            double x = a.doubleValue();
            double y = b.doubleValue();
            switch (op) {
            case 1051:
                return x + y;
            case 1052:
                return x - y;
            case 1053:
                return x * y;
            case 1054:
                return x / y;
            default:
                return x % y;
            }
        }
        long x = a.longValue();
        long y = b.longValue();
        switch (op) {
        case 1051:
            return narrow(a, b, x + y);
        case 1052:
            return narrow(a, b, x - y);
        case 1053:
            return narrow(a, b, x * y);
        case 1054:
            if (y == 0) {
                throw ErrorFactory.create("Division by zero", 0x22012);
            }
            return x % y == 0 ? narrow(a, b, x / y) : (Number) (a.doubleValue() / b.doubleValue());
        default:
            if (y == 0) {
                throw ErrorFactory.create("Division by zero", 0x22012);
            }
            return narrow(a, b, x % y);
        }
    }

    private static Number narrow(Number a, Number b, long v) {
        if ((a instanceof Long || b instanceof Long) || v > Integer.MAX_VALUE || v < Integer.MIN_VALUE) {
            return Long.valueOf(v);
        }
        return Integer.valueOf((int) v);
    }

    /** LOW moved by DECIMAL with OP (1051 up, 1052 down), as a value of TYPE. */
    public static Object convert(int op, Object low, BigDecimal decimal, int type, String charset) throws SQLException {
        Number r = calculate(op, toNumber(low, charset), decimal);
        return type == 0 || type == UNKNOWN_TYPE ? r : ValueConverter.convertObject(r, type, charset);
    }

    private static Object and(Object a, Object b, String charset) throws SQLException {
        Boolean x = a == null ? null : Boolean.valueOf(ObjectUtil.isTrue(a, charset));
        Boolean y = b == null ? null : Boolean.valueOf(ObjectUtil.isTrue(b, charset));
        if (Boolean.FALSE.equals(x) || Boolean.FALSE.equals(y)) {
            return Boolean.FALSE;
        }
        return x == null || y == null ? null : Boolean.TRUE;
    }

    private static Object or(Object a, Object b, String charset) throws SQLException {
        Boolean x = a == null ? null : Boolean.valueOf(ObjectUtil.isTrue(a, charset));
        Boolean y = b == null ? null : Boolean.valueOf(ObjectUtil.isTrue(b, charset));
        if (Boolean.TRUE.equals(x) || Boolean.TRUE.equals(y)) {
            return Boolean.TRUE;
        }
        return x == null || y == null ? null : Boolean.FALSE;
    }

    /** Whether the result C of a comparison satisfies comparison operator OP. */
    public static boolean test(int op, int c) {
        switch (op) {
        case 1031:
            return c > 0;
        case 1032:
            return c < 0;
        case 1033:
            return c >= 0;
        case 1034:
            return c <= 0;
        case 1035:
            return c != 0;
        default:
            return c == 0;
        }
    }

    private static int compareAs(Object a, Object b, int type, String charset) throws SQLException {
        if ((a instanceof Number) != (b instanceof Number) && isNumeric(a) && isNumeric(b)) {
            BigDecimal x = ObjectUtil.toBigDecimal(a, charset);
            BigDecimal y = ObjectUtil.toBigDecimal(b, charset);
            return ArrayUtil.compareValues(x, y, null);
        }
        if (type != 0 && type != UNKNOWN_TYPE && a.getClass() != b.getClass()) {
            a = ValueConverter.convertObject(a, type, charset);
            b = ValueConverter.convertObject(b, type, charset);
        }
        return ArrayUtil.compareValues(a, b, null);
    }

    private static boolean isNumeric(Object v) {
        if (v instanceof Number) {
            return true;
        }
        if (v instanceof String) {
            try {
                new BigDecimal(((String) v).trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    private static Number toNumber(Object v, String charset) throws SQLException {
        if (v instanceof Number) {
            return (Number) v;
        }
        return ObjectUtil.toBigDecimal(v, charset);
    }

    // ---------------------------------------------------------------- nodes of parsed expressions

    /** The node of LEFT OP RIGHT; two constants are computed at once. */
    public static Object binaryOperation(int op, Object left, Object right, int mode, String source) throws SQLException {
        if (!(left instanceof Expression) && !(right instanceof Expression) && !(left instanceof Object[]) && !(right instanceof Object[])) {
            return evaluate(op, left, right, 0, null);
        }
        return new Operation(op, new Object[] {left, right});
    }

    /** The node of unary operator OP on OPERAND; a constant is computed at once. */
    public static Object unaryOperation(int op, Object operand) throws SQLException {
        if (!(operand instanceof Expression) && !(operand instanceof Object[])) {
            return apply(op, operand);
        }
        return new SqlNode(op, operand);
    }

    /** The compiled form of a parsed expression, which is the expression itself. */
    public static Object compileExpression(Object expr, int mode, String source) throws SQLException {
        return expr;
    }

    /** The call of function NAME with no arguments. */
    public static Object newFunction(String name) throws SQLException {
        return newFunctionWithArgs(name, new Object[0]);
    }

    /** The call of function NAME: an aggregate when NAME is one, else a scalar function. */
    public static Object newFunctionWithArgs(String name, Object[] args) throws SQLException {
        if (AggregateFunction.functionIndex(name) >= 0 || "SUMIF".equalsIgnoreCase(name) || "COUNTA".equalsIgnoreCase(name)) {
            return AggregateFunction.create(name, false, args);
        }
        return new FunctionExpression(name, args);
    }

    /**
     * The aggregate NAME over ARGS, DISTINCT when set; GROUP_CONCAT and XMLAGG also keep their
     * ORDER BY items and GROUP_CONCAT its SEPARATOR.
     */
    public static Object newAggregate(String name, Boolean distinct, ObjectArrayList args, ObjectArrayList order, String separator) throws SQLException {
        boolean d = distinct != null && distinct.booleanValue();
        Object[] a = args == null ? new Object[0] : args.toArray();
        Object[] o = order == null ? null : order.toArray();
        int type = AggregateFunction.functionIndex(name);
        if (type == AggregateFunction.GROUP_CONCAT) {
            return new AggregateFunction(type, d, new Object[] {a, o, separator});
        }
        if (type == AggregateFunction.XMLAGG && o != null) {
            return new AggregateFunction(type, d, new Object[] {a.length == 1 ? a[0] : a, o});
        }
        return AggregateFunction.create(name, d, a);
    }

    /** The terms that operator OP joins in COND, from left to right: "a AND b AND c" gives a, b, c. */
    public static ObjectArrayList toList(Object cond, int op) {
        ObjectArrayList list = new ObjectArrayList();
        collect(list, cond, op);
        return list;
    }

    private static void collect(ObjectArrayList list, Object cond, int op) {
        if (cond instanceof Operation && ((Operation) cond).opcode == op) {
            Object[] operands = ((Operation) cond).operands;
            for (int i = 0; i < operands.length; i++) {
                collect(list, operands[i], op);
            }
        } else if (cond != null) {
            list.add(cond);
        }
    }

    // ---------------------------------------------------------------- types

    /** The type of the result of operator OP, or UNKNOWN_TYPE when the operands decide it. */
    public static int resultType(int op) {
        switch (op) {
        case 1031:
        case 1032:
        case 1033:
        case 1034:
        case 1035:
        case 1036:
        case 1041:
        case 1042:
        case 1043:
        case 1072:
        case 1076:
        case 1077:
            return Types.BOOLEAN;
        default:
            return UNKNOWN_TYPE;
        }
    }

    /** The type the operands of operator OP are taken as. */
    public static int operandType(int op) {
        switch (op) {
        case 1041:
        case 1042:
        case 1043:
            return Types.BOOLEAN;
        case 1026:
        case 1051:
        case 1052:
        case 1053:
        case 1054:
        case 1055:
        case 1058:
            return Types.NUMERIC;
        default:
            return UNKNOWN_TYPE;
        }
    }

    /** The precedence class of operator OP, which decides where its SQL text needs parentheses. */
    public static int operatorTypeCode(int op) {
        switch (op) {
        case 1043:
            return 1;
        case 1042:
            return 2;
        case 1041:
            return 3;
        case 1031:
        case 1032:
        case 1033:
        case 1034:
        case 1035:
        case 1036:
        case 1072:
        case 1076:
        case 1077:
            return 4;
        case 1051:
        case 1052:
            return 5;
        case 1053:
        case 1054:
        case 1055:
            return 6;
        default:
            return 7;
        }
    }

    /** The type of OP applied to values of types A and B. */
    public static int combineTypes(int op, int a, int b) {
        if (a == UNKNOWN_TYPE) {
            return b;
        }
        if (b == UNKNOWN_TYPE || a == b) {
            return a;
        }
        return rank(a) >= rank(b) ? a : b;
    }

    private static int rank(int type) {
        switch (type) {
        case Types.TINYINT:
            return 1;
        case Types.SMALLINT:
            return 2;
        case Types.INTEGER:
            return 3;
        case Types.BIGINT:
            return 4;
        case Types.REAL:
            return 5;
        case Types.FLOAT:
        case Types.DOUBLE:
            return 6;
        case Types.NUMERIC:
        case Types.DECIMAL:
            return 7;
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            return 8;
        default:
            return 0;
        }
    }

    /** The type of the values of USERDATA, an expression or a value; MODE is passed on. */
    public static int resolveTypeCode(Object userData, int mode) {
        if (userData instanceof Expression) {
            return ((Expression) userData).getSqlType();
        }
        return ValueConverter.getTypeCode(userData);
    }

    /** The type of an aggregate's value: its own SQL type when known, else that of VALUE. */
    public static int resolveValueType(int sqlType, Object value, int mode) throws SQLException {
        if (value instanceof Expression) {
            return ((Expression) value).evaluateCode(mode);
        }
        return sqlType;
    }

    /** The SQL text of an operand, as a condition's label shows it: a value as appendValue writes it. */
    public static String typeOf(Object operand) {
        return appendValue(new StringBuffer(), operand).toString();
    }

    public static boolean isNull(Object value) {
        return value == null || (value instanceof TypedNode && ((TypedNode) value).isNullLiteral());
    }

    public static boolean isNullLiteral(Object value) {
        return isNull(value);
    }

    /** Whether VALUE is a number kept exactly: an integer or a decimal. */
    public static boolean isPreciseNumber(Object value) {
        return value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte
            || value instanceof BigDecimal || value instanceof BigInteger;
    }

    // ---------------------------------------------------------------- sizes

    /** The display size of values of TYPE when the type fixes it, else 0. */
    public static int displaySize(int type) {
        switch (type) {
        case Types.BIT:
        case Types.BOOLEAN:
            return 1;
        case Types.TINYINT:
            return 4;
        case Types.SMALLINT:
            return 6;
        case Types.INTEGER:
            return 11;
        case Types.BIGINT:
            return 20;
        case Types.REAL:
            return 14;
        case Types.FLOAT:
        case Types.DOUBLE:
            return 24;
        case Types.DATE:
            return 10;
        case Types.TIME:
            return 8;
        case Types.TIMESTAMP:
            return 23;
        default:
            return 0;
        }
    }

    /** The display size of VALUE: the length of its text. */
    public static int displaySizeOf(Object value, int mode) throws SQLException {
        if (value == null) {
            return 4;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length * 2;
        }
        return ObjectUtil.toStringValue(value, null).length();
    }

    /** The number of bytes VALUE takes: its bytes, or its text in ENCODING. */
    public static int sizeOf(Object value, String encoding) throws SQLException {
        if (value == null) {
            return 0;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length;
        }
        int fixed = fixedBytes(ValueConverter.getTypeCode(value));
        return fixed > 0 ? fixed : ObjectUtil.toBytes(value, encoding).length;
    }

    public static int getByteLength(Object value, int mode) throws SQLException {
        return sizeOf(value, null);
    }

    private static int fixedBytes(int type) {
        switch (type) {
        case Types.BIT:
        case Types.BOOLEAN:
        case Types.TINYINT:
            return 1;
        case Types.SMALLINT:
            return 2;
        case Types.INTEGER:
        case Types.REAL:
            return 4;
        case Types.BIGINT:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return 8;
        default:
            return 0;
        }
    }

    /** The bytes a value of TYPE takes in a row; DEF is the size for types of no fixed size. */
    public static int computeLength(int type, Object value, int def) throws SQLException {
        int fixed = fixedBytes(type);
        if (fixed > 0) {
            return fixed;
        }
        if (value == null) {
            return def;
        }
        return sizeOf(value, null);
    }

    /** The size of the value of OPERAND of TYPE at ROW. */
    public static int estimateSize(int type, Object operand, int row) throws SQLException {
        int size = displaySize(type);
        return size > 0 ? size : evaluateCode(operand, row);
    }

    /** The size of VALUE at ROW: an expression's own, else that of the value. */
    public static int evaluateCode(Object value, int row) throws SQLException {
        if (value instanceof Expression) {
            return ((Expression) value).evaluateCode(row);
        }
        return displaySizeOf(value, row);
    }

    /** The size of the result of operation OP of TYPE over OPERANDS at ROW. */
    public static int evaluateCode(int type, Object[] operands, int row, Operation op) throws SQLException {
        int size = displaySize(type);
        if (size > 0) {
            return size;
        }
        for (int i = 0; i < operands.length; i++) {
            size = op.opcode == 1051 && type != Types.NUMERIC && type != Types.DECIMAL ? size + evaluateCode(operands[i], row) : Math.max(size, evaluateCode(operands[i], row));
        }
        return size;
    }

    /** The size that FLAGS, the type and size bits of a constant, give, or -1 when they give none. */
    public static int codeOf(int flags) {
        int size = flags >>> 16;
        return size > 0 ? size : -1;
    }

    /** The size of the constant VALUE taken as TYPE. */
    public static int codeOfValue(Object value, int type) throws SQLException {
        int size = displaySize(type);
        return size > 0 ? size : displaySizeOf(value, 0);
    }

    // ---------------------------------------------------------------- values

    /**
     * Copies the values of SRC into DST; FLAG 1 takes each value's SQL value (an expression's value
     * is evaluated). COLLATION is the charset text values are read in.
     */
    public static void copyArray(Object[] src, Object[] dst, int flag, String collation) throws SQLException {
        for (int i = 0; i < src.length && i < dst.length; i++) {
            dst[i] = flag == 1 ? evaluate(src[i], 0, collation) : src[i];
        }
    }

    /** The Java value of a value that a statement carries, evaluated when it is an expression. */
    public static Object toJavaValue(Object value, int mode) throws SQLException {
        return evaluate(value, mode, null);
    }

    /**
     * The array a column of an ARRAY type holds: RAW as an Object[], or its text "{a, b, c}" split
     * into elements, each taken as the type TYPEARGS[0] names when given.
     */
    public static Object toArray(int[] typeArgs, Object raw, boolean keepText, String charset) throws SQLException {
        if (raw == null || raw instanceof Object[]) {
            return raw;
        }
        String s = raw instanceof byte[] ? ObjectUtil.toStringValue((byte[]) raw, charset) : ObjectUtil.toStringValue(raw, charset);
        s = s.trim();
        if (s.startsWith("{") && s.endsWith("}")) {
            s = s.substring(1, s.length() - 1);
        }
        if (s.trim().length() == 0) {
            return new Object[0];
        }
        ObjectArrayList parts = new ObjectArrayList();
        StringBuffer cur = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                parts.add(cur.toString().trim());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        parts.add(cur.toString().trim());
        Object[] r = parts.toArray();
        if (!keepText && typeArgs != null && typeArgs.length > 0) {
            for (int i = 0; i < r.length; i++) {
                r[i] = "NULL".equalsIgnoreCase((String) r[i]) ? null : ValueConverter.convertObject(r[i], typeArgs[0], charset);
            }
        }
        return r;
    }

    // ---------------------------------------------------------------- SQL text

    /** Appends VALUE as a value of SQL text: a literal quoted, an expression as its SQL text. */
    public static StringBuffer appendValue(StringBuffer sb, Object value) {
        if (value == null) {
            return sb.append("NULL");
        }
        if (value instanceof Expression) {
            return ((Expression) value).appendTo(sb);
        }
        if (value instanceof ColumnRef) {
            return sb.append(((ColumnRef) value).getRawName());
        }
        if (value instanceof String || value instanceof Character) {
            return appendQuoted(sb, value.toString());
        }
        if (value instanceof byte[]) {
            sb.append("0x");
            byte[] b = (byte[]) value;
            for (int i = 0; i < b.length; i++) {
                sb.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
            }
            return sb;
        }
        if (value instanceof java.sql.Timestamp) {
            return sb.append("{ts '").append(value).append("'}");
        }
        if (value instanceof java.sql.Date) {
            return sb.append("{d '").append(value).append("'}");
        }
        if (value instanceof java.sql.Time) {
            return sb.append("{t '").append(value).append("'}");
        }
        if (value instanceof Object[]) {
            sb.append('(');
            appendSqlList(sb, (Object[]) value, 0, ((Object[]) value).length);
            return sb.append(')');
        }
        return sb.append(value);
    }

    private static StringBuffer appendQuoted(StringBuffer sb, String s) {
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.append('\'');
    }

    /** Appends VALUE as SQL text, the same as appendValue. */
    public static StringBuffer appendSql(StringBuffer sb, Object value) {
        return appendValue(sb, value);
    }

    /** Appends the SQL text of LEN values of ARGS from START, separated by commas. */
    public static StringBuffer appendSqlList(StringBuffer sb, Object[] args, int start, int len) {
        for (int i = start; i < start + len; i++) {
            if (i > start) {
                sb.append(',');
            }
            appendValue(sb, args[i]);
        }
        return sb;
    }

    /** Appends the name of a column or expression, as it is shown: its text, unquoted. */
    public static StringBuffer appendText(StringBuffer sb, String name) {
        return sb.append(name);
    }

    /** Appends VALUE as display text; a String quoted when QUOTE. */
    public static StringBuffer appendText(StringBuffer sb, Object value, boolean quote) {
        if (value instanceof String && !quote) {
            return sb.append(value);
        }
        return appendValue(sb, value);
    }

    /** Appends LEN values of ARGS from START as display text, separated by commas. */
    public static StringBuffer appendTextList(StringBuffer sb, Object[] args, int start, int len) {
        for (int i = start; i < start + len; i++) {
            if (i > start) {
                sb.append(',');
            }
            appendText(sb, args[i], true);
        }
        return sb;
    }

    /** Appends the arguments of a function call, string literals quoted. */
    public static StringBuffer appendQuoted(StringBuffer sb, Object[] args, int start, int len) {
        return appendSqlList(sb, args, start, len);
    }

    /** Appends the arguments of a function call as they are, unquoted. */
    public static StringBuffer appendPlain(StringBuffer sb, Object[] args, int start, int len) {
        for (int i = start; i < start + len; i++) {
            if (i > start) {
                sb.append(',');
            }
            sb.append(args[i]);
        }
        return sb;
    }

    /** Appends the name VALUE is known by: a column's name, an expression's SQL text. */
    public static StringBuffer appendName(StringBuffer sb, Object value) {
        if (value instanceof NamedValue && ((NamedValue) value).getAlias() != null) {
            return sb.append(((NamedValue) value).getAlias());
        }
        if (value instanceof String) {
            return sb.append(value);
        }
        return appendValue(sb, value);
    }

    /** Appends the name a reference stands for. */
    public static StringBuffer appendRef(StringBuffer sb, ColumnRef ref) {
        return sb.append(ref == null ? "NULL" : ref.getRawName());
    }

    /** Appends the SQL text of an expression or value. */
    public static StringBuffer appendExpression(StringBuffer sb, Object expr) {
        return appendValue(sb, expr);
    }

    /** The SQL text of VALUE. */
    public static String describe(Object value) {
        if (value instanceof Object[]) {
            return appendSqlList(new StringBuffer(), (Object[]) value, 0, ((Object[]) value).length).toString();
        }
        return appendValue(new StringBuffer(), value).toString();
    }

    /** The names of several columns, separated by commas. */
    public static String describeColumns(Object[] columns) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            appendName(sb, columns[i]);
        }
        return sb.toString();
    }

    /** The names joined with dots, the qualified form of a column's key. */
    public static String joinNames(String[] names) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(names[i]);
        }
        return sb.toString();
    }

    /** The display text of VALUE: the elements of an array in parentheses. */
    public static String toDisplayString(Object value) throws SQLException {
        if (value instanceof Object[]) {
            StringBuffer sb = new StringBuffer("(");
            appendTextList(sb, (Object[]) value, 0, ((Object[]) value).length);
            return sb.append(')').toString();
        }
        return String.valueOf(value);
    }
}
