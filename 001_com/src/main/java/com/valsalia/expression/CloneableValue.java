package com.valsalia.expression;

import com.valsalia.time.CharsetCodec;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * An operator applied to a left and a right operand, as the SQL parser builds them. The codes:
 * 9 +, 10 -, 7 *, 11 /, 12 %; comparisons 15 = (text also matches when the left text starts with
 * the right one), 16 &gt;, 17 &lt;, 18 &gt;=, 19 &lt;=, 20 &lt;&gt;, 21 == (exact), 201 = with the
 * right text starting with the left one; 31 AND, 32 OR; 501 IS NULL and 502 IS NOT NULL on the
 * left operand alone. A comparison or logical operator with an unknown (null) operand is unknown.
 * <p>
 * When an index answers a comparison, left holds the index key and right the value looked up.
 */
public class CloneableValue implements DataValue, Cloneable, Serializable {
    public Object left;
    public Object right;
    public int operator;

    public CloneableValue(int operator, Object left, Object right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    /**
     * The operator applied to the operands; with no column, parameter or function among them, its
     * value right away.
     */
    public static final Object evaluate(int operator, Object left, Object right, String schemaName) throws SQLException {
        return resolve(new CloneableValue(operator, left, right), schemaName);
    }

    /**
     * An operator whose operands are both plain values is replaced by its value; anything else is
     * kept as it is.
     */
    public static final Object resolve(Object value, String schemaName) throws SQLException {
        if (value instanceof CloneableValue) {
            CloneableValue v = (CloneableValue) value;
            if (!(v.left instanceof DataValue) && !(v.right instanceof DataValue)) {
                return v.getValue(601, null);
            }
        }
        return value;
    }

    /**
     * Values that must be read again at each execution: anything still to be worked out.
     */
    public static final boolean isDeferred(Object value) {
        return value instanceof DataValue;
    }

    /**
     * The parts of a condition joined by operator, such as the terms of an AND (31).
     */
    public static final ArrayList split(Object condition, int operator) {
        ArrayList parts = new ArrayList(4);
        addParts(parts, condition, operator);
        return parts;
    }

    private static void addParts(ArrayList parts, Object condition, int operator) {
        if (condition instanceof CloneableValue && ((CloneableValue) condition).operator == operator) {
            addParts(parts, ((CloneableValue) condition).left, operator);
            addParts(parts, ((CloneableValue) condition).right, operator);
        } else {
            parts.add(condition);
        }
    }

    /**
     * [0] the cells that name a column, [1] the function calls.
     */
    public static final ArrayList[] collectReferences(Object expression) {
        ArrayList[] lists = collectExpressions(expression);
        return new ArrayList[] {lists[0], lists[1]};
    }

    /**
     * [0] the cells that name a column, [1] the function calls, [2] those of them that read the
     * current row without naming a column (RECNO, DELETED).
     */
    public static final ArrayList[] collectExpressions(Object expression) {
        ArrayList[] lists = {new ArrayList(8), new ArrayList(2), new ArrayList(1)};
        collect(lists, expression);
        return lists;
    }

    private static void collect(ArrayList[] lists, Object expression) {
        if (expression instanceof CellValue) {
            CellValue cell = (CellValue) expression;
            if (!cell.isIntegerValue() && !cell.isConstant()) {
                lists[0].add(cell);
            }
        } else if (expression instanceof CloneableValue) {
            collect(lists, ((CloneableValue) expression).left);
            collect(lists, ((CloneableValue) expression).right);
        } else if (expression instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) expression;
            lists[1].add(call);
            if (call.getKind() == 'G') {
                lists[2].add(call);
            }
            for (int i = 0; i < call.getArgumentCount(); i++) {
                collect(lists, call.getArgument(i));
            }
        } else if (expression instanceof Object[]) {
            Object[] items = (Object[]) expression;
            for (int i = 0; i < items.length; i++) {
                collect(lists, items[i]);
            }
        }
    }

    /**
     * Exchanges the operands, turning the comparison around so that it keeps its meaning.
     */
    public void swapOperands() {
        Object t = left;
        left = right;
        right = t;
        switch (operator) {
            case 16: operator = 17; break;
            case 17: operator = 16; break;
            case 18: operator = 19; break;
            case 19: operator = 18; break;
            case 15: operator = 201; break;
            case 201: operator = 15; break;
            default: break;
        }
    }

    public Object clone() {
        return new CloneableValue(operator, ValueUtils.deepCopy(left), ValueUtils.deepCopy(right));
    }

    public Object getValue(int mode, String encoding) throws SQLException {
        Object l = ValueUtils.fetchValue(left, mode, encoding);
        switch (operator) {
            case 501:
                return Boolean.valueOf(l == null);
            case 502:
                return Boolean.valueOf(l != null);
            case 31:
            case 32: {
                Boolean a = (Boolean) l;
                // The right side is skipped when the left side decides the result.
                if (a != null && a.booleanValue() == (operator == 32)) {
                    return a;
                }
                Boolean b = (Boolean) ValueUtils.fetchValue(right, mode, encoding);
                if (a == null) {
                    return (b != null && b.booleanValue() == (operator == 32)) ? b : null;
                }
                return b;
            }
            default:
                break;
        }
        Object r = ValueUtils.fetchValue(right, mode, encoding);
        if (l == null || r == null) {
            return null;
        }
        l = toText(l, encoding);
        r = toText(r, encoding);
        switch (operator) {
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                return arithmetic(l, r);
            default:
                return Boolean.valueOf(matches(compare(l, r), operator));
        }
    }

    private static Object toText(Object value, String encoding) {
        return value instanceof byte[] ? CharsetCodec.decode((byte[]) value, encoding) : value;
    }

    private Object arithmetic(Object l, Object r) throws SQLException {
        if (operator == 9 && (l instanceof String || r instanceof String)) {
            return l.toString().concat(r.toString());
        }
        if (!(l instanceof Number) || !(r instanceof Number)) {
            throw new SQLException("Can't apply " + symbol() + " to " + l + " and " + r, "Data exception", 139264);
        }
        BigDecimal a = new BigDecimal(l.toString());
        BigDecimal b = new BigDecimal(r.toString());
        try {
            switch (operator) {
                case 9: return a.add(b);
                case 10: return a.subtract(b);
                case 7: return a.multiply(b);
                case 11: return a.divide(b, MathContext.DECIMAL64);
                default: return a.remainder(b);
            }
        } catch (ArithmeticException e) {
            throw new SQLException(e.getMessage(), "Data exception", 139264);
        }
    }

    /**
     * Compares two values of one kind. Text that starts with the other text and is longer gives
     * Integer.MAX_VALUE, text that is a shorter start of the other gives Integer.MIN_VALUE.
     */
    static final int compare(Object l, Object r) throws SQLException {
        if (l instanceof Number && r instanceof Number) {
            return new BigDecimal(l.toString()).compareTo(new BigDecimal(r.toString()));
        }
        if (l instanceof String || r instanceof String) {
            String a = l.toString();
            String b = r.toString();
            if (a.length() > b.length() && a.startsWith(b)) {
                return Integer.MAX_VALUE;
            }
            if (a.length() < b.length() && b.startsWith(a)) {
                return Integer.MIN_VALUE;
            }
            return a.compareTo(b);
        }
        if (l instanceof java.util.Date && r instanceof java.util.Date) {
            return Long.compare(((java.util.Date) l).getTime(), ((java.util.Date) r).getTime());
        }
        if (l instanceof Comparable && l.getClass() == r.getClass()) {
            return ((Comparable) l).compareTo(r);
        }
        throw new SQLException("Can't compare " + l + " with " + r, "Data exception", 139264);
    }

    private static boolean matches(int c, int operator) {
        switch (operator) {
            case 15: return c == 0 || c == Integer.MAX_VALUE;
            case 201: return c == 0 || c == Integer.MIN_VALUE;
            case 16: return c > 0;
            case 17: return c < 0;
            case 18: return c >= 0;
            case 19: return c <= 0;
            case 20: return c != 0;
            default: return c == 0;
        }
    }

    public int getType() {
        switch (operator) {
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                int l = ValueUtils.sqlTypeOf(left);
                int r = ValueUtils.sqlTypeOf(right);
                if (operator == 9 && (l == Types.CHAR || l == Types.VARCHAR || r == Types.CHAR || r == Types.VARCHAR)) {
                    return Types.VARCHAR;
                }
                return Types.DECIMAL;
            default:
                return Types.BIT;
        }
    }

    public int estimateStringLength(int fieldLength) throws SQLException {
        if (getType() == Types.VARCHAR) {
            return ValueUtils.estimateLength(left, fieldLength) + ValueUtils.estimateLength(right, fieldLength);
        }
        return fieldLength;
    }

    private String symbol() {
        switch (operator) {
            case 7: return "*";
            case 9: return "+";
            case 10: return "-";
            case 11: return "/";
            case 12: return "%";
            case 15: return "=";
            case 16: return ">";
            case 17: return "<";
            case 18: return ">=";
            case 19: return "<=";
            case 20: return "<>";
            case 21: return "==";
            case 201: return "=*";
            case 31: return " AND ";
            case 32: return " OR ";
            case 501: return " IS NULL";
            case 502: return " IS NOT NULL";
            default: return "?" + operator;
        }
    }

    public String toHashString() {
        return "(" + ValueUtils.hashString(left) + symbol() + (right == null ? "" : ValueUtils.hashString(right)) + ")";
    }

    public String toString() {
        return "(" + ValueUtils.toExpressionString(left) + symbol() + (right == null ? "" : ValueUtils.toExpressionString(right)) + ")";
    }
}
