package com.valsalia.aggregate;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.global.SQLID;
import com.valsalia.sql.common.ValueConverter;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A condition of a WHERE clause: operator OPTYPE on OPERAND and VALUE. Comparisons hold the
 * compared expression in OPERAND and the other side in VALUE; IN holds the list or subquery in
 * VALUE, LIKE the pattern and escape char, BETWEEN the two bounds. A NOT flag, where the form has
 * one, is kept in NOT.
 */
public class ColumnSet implements Expression, TypedNode, Serializable {
    /** BETWEEN and NOT BETWEEN. */
    public static final int BETWEEN = 1078;
    /** IN with a list of values. */
    public static final int IN = 1081;
    /** An element of an array: OPERAND[VALUE...]. */
    public static final int ELEMENT = 1201;

    public int opType;
    public Object operand;
    public Object value;
    /** Whether the condition is negated: NOT IN, NOT LIKE, NOT BETWEEN, NOT EXISTS. */
    public boolean not;

    /**
     * The value a criterion without an operand of its own is tested on, as SUMIF tests its
     * criterion on each value of a range.
     */
    public transient Object testValue;

    public ColumnSet(int opType, Object operand, Object value) {
        this.opType = opType;
        this.operand = operand;
        this.value = value;
    }

    /** LEFT [NOT] IN RIGHT, RIGHT a list of values or a subquery. */
    public static ColumnSet newIn(Object left, Boolean not, Object right) {
        ColumnSet c = new ColumnSet(IN, left, right);
        c.not = not != null;
        return c;
    }

    /** LEFT [NOT] LIKE PATTERN [ESCAPE ESCAPE]; NOT is set for NOT LIKE. */
    public static ColumnSet newLike(int opType, Object left, Object pattern, Character escape, Boolean not) {
        ColumnSet c = new ColumnSet(opType, left, new Object[] {pattern, escape});
        c.not = not != null && not.booleanValue();
        return c;
    }

    /** The LIKE test of SRC against PATTERN with escape char ESCAPE. */
    public static ColumnSet createOperation(int opType, Object src, Object pattern, Character escape, Boolean not) {
        return newLike(opType, src, pattern, escape, not);
    }

    /** X [NOT] BETWEEN LOW AND HIGH; SYMMETRIC when the bounds may come in either order. */
    public static ColumnSet newBetween(Object x, Boolean not, Object low, Object high, Boolean symmetric) {
        ColumnSet c = new ColumnSet(BETWEEN, x, new Object[] {low, high, symmetric});
        c.not = not != null;
        return c;
    }

    /** VALUE taken as a value of TYPE. */
    public static Object convert(int type, Object value, int mode, String charset) throws SQLException {
        Object v = Operators.evaluate(value, mode, charset);
        if (type == 0 || type == Operators.UNKNOWN_TYPE || v == null) {
            return v;
        }
        return ValueConverter.convertObject(v, type, charset);
    }

    /**
     * Whether VALUE meets every condition of CONDITIONS, each a condition whose own operand VALUE
     * takes the place of; a condition that is a plain value must equal VALUE.
     */
    public static Object evaluate(Object value, Object[] conditions, int mode, String charset) throws SQLException {
        for (int i = 0; i < conditions.length; i++) {
            Object c = conditions[i];
            Object r;
            if (c instanceof ColumnSet) {
                ColumnSet cs = (ColumnSet) c;
                r = cs.test(value, mode, charset);
            } else {
                r = Operators.evaluate(1036, value, Operators.evaluate(c, mode, charset), 0, charset);
            }
            if (!Boolean.TRUE.equals(r)) {
                return r == null ? null : Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /** Clears what an evaluation kept, so that the condition is evaluated afresh. */
    public void reset() {
    }

    /** This condition's operator applied with LEFT in place of its operand. */
    public Object test(Object left, int mode, String charset) throws SQLException {
        Object result;
        switch (opType) {
        case IN: {
            Object list = Operators.evaluate(value, mode, charset);
            Object[] items = list instanceof Object[] ? (Object[]) list : new Object[] {list};
            result = Boolean.FALSE;
            for (int i = 0; i < items.length; i++) {
                Object eq = Operators.evaluate(1036, left, items[i], 0, charset);
                if (Boolean.TRUE.equals(eq)) {
                    result = Boolean.TRUE;
                    break;
                }
                if (eq == null) {
                    result = null;
                }
            }
            break;
        }
        case 1072: {
            Object[] p = (Object[]) value;
            Object pattern = Operators.evaluate(p[0], mode, charset);
            if (left == null || pattern == null) {
                return null;
            }
            result = Boolean.valueOf(like(ObjectUtil.toStringValue(left, charset), ObjectUtil.toStringValue(pattern, charset), (Character) p[1]));
            break;
        }
        case BETWEEN: {
            Object[] b = (Object[]) value;
            Object low = Operators.evaluate(b[0], mode, charset);
            Object high = Operators.evaluate(b[1], mode, charset);
            Object lo = Operators.evaluate(1033, left, low, 0, charset);
            Object hi = Operators.evaluate(1034, left, high, 0, charset);
            result = Operators.evaluate(1042, lo, hi, 0, charset);
            if (!Boolean.TRUE.equals(result) && b.length > 2 && b[2] != null) {
                Object lo2 = Operators.evaluate(1033, left, high, 0, charset);
                Object hi2 = Operators.evaluate(1034, left, low, 0, charset);
                result = Operators.evaluate(1043, result, Operators.evaluate(1042, lo2, hi2, 0, charset), 0, charset);
            }
            break;
        }
        case ELEMENT: {
            Object array = Operators.evaluate(left, mode, charset);
            Object[] index = (Object[]) value;
            result = array;
            for (int i = 0; i < index.length && result instanceof Object[]; i++) {
                int k = (int) ObjectUtil.toLong(Operators.evaluate(index[i], mode, charset), charset);
                Object[] a = (Object[]) result;
                result = k >= 1 && k <= a.length ? a[k - 1] : null;
            }
            return result;
        }
        default:
            if (value instanceof Expression || value instanceof Object[] || value == null || isComparison(opType)) {
                result = Operators.evaluate(opType, left, Operators.evaluate(value, mode, charset), 0, charset);
            } else {
                result = Operators.evaluate(opType, left, value, 0, charset);
            }
        }
        return not ? ObjectUtil.negate(result, charset) : result;
    }

    private static boolean isComparison(int op) {
        return op >= 1031 && op <= 1036;
    }

    /** The value of the condition at MODE. */
    @Override
    public Object evaluate(int mode, String charset) throws SQLException {
        if (opType == 1082) {
            Object rows = Operators.evaluate(value, mode, charset);
            boolean exists = rows instanceof Object[] ? ((Object[]) rows).length > 0 : rows != null;
            return Boolean.valueOf(operand != null ? !exists : exists);
        }
        Object left = operand == null ? testValue : Operators.evaluate(operand, mode, charset);
        return test(left, mode, charset);
    }

    @Override
    public int evaluateCode(int mode) throws SQLException {
        return opType == ELEMENT ? Operators.evaluateCode(operand, mode) : 1;
    }

    @Override
    public int getSqlType() {
        return opType == ELEMENT ? Operators.UNKNOWN_TYPE : Types.BOOLEAN;
    }

    @Override
    public int getTypeCode() {
        return Operators.operatorTypeCode(opType);
    }

    @Override
    public boolean isNullLiteral() {
        return false;
    }

    /**
     * Appends OPERAND as part of an expression of operator class TYPECODE: in parentheses when
     * it is an operation that binds more loosely. FORCOMPARE writes the form used to compare
     * expressions.
     */
    public static StringBuffer appendOperand(StringBuffer sb, int typeCode, Object operand, boolean forCompare) {
        boolean paren = operand instanceof TypedNode && ((TypedNode) operand).getTypeCode() < typeCode;
        if (paren) {
            sb.append('(');
        }
        Operators.appendValue(sb, operand);
        if (paren) {
            sb.append(')');
        }
        return sb;
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        switch (opType) {
        case IN:
            appendOperand(sb, getTypeCode(), operand, false);
            sb.append(not ? " NOT IN " : " IN ");
            Operators.appendValue(sb, value instanceof Object[] ? value : new Object[] {value});
            return sb;
        case BETWEEN: {
            Object[] b = (Object[]) value;
            appendOperand(sb, getTypeCode(), operand, false);
            sb.append(not ? " NOT BETWEEN " : " BETWEEN ");
            Operators.appendValue(sb, b[0]);
            sb.append(" AND ");
            return Operators.appendValue(sb, b[1]);
        }
        case 1072: {
            Object[] p = (Object[]) value;
            appendOperand(sb, getTypeCode(), operand, false);
            sb.append(not ? " NOT LIKE " : " LIKE ");
            Operators.appendValue(sb, p[0]);
            if (p[1] != null) {
                sb.append(" ESCAPE ");
                Operators.appendValue(sb, String.valueOf(p[1]));
            }
            return sb;
        }
        case ELEMENT: {
            Operators.appendValue(sb, operand);
            Object[] index = (Object[]) value;
            for (int i = 0; i < index.length; i++) {
                sb.append('[');
                Operators.appendValue(sb, index[i]);
                sb.append(']');
            }
            return sb;
        }
        case 1082:
            sb.append(operand != null ? "NOT EXISTS " : "EXISTS ");
            return Operators.appendValue(sb, value);
        default:
            appendOperand(sb, getTypeCode(), operand, false);
            sb.append(' ').append(SQLID.getKeyword(opType)).append(' ');
            appendOperand(sb, getTypeCode(), value, false);
            return sb;
        }
    }

    @Override
    public Object clone() {
        ColumnSet c = new ColumnSet(opType, ObjectUtil.copy(operand), ObjectUtil.copy(value));
        c.not = not;
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColumnSet && appendTo(new StringBuffer()).toString().equals(((ColumnSet) o).appendTo(new StringBuffer()).toString());
    }

    @Override
    public int hashCode() {
        return appendTo(new StringBuffer()).toString().hashCode();
    }

    @Override
    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }

    /**
     * Whether S matches the LIKE PATTERN: % stands for any text, _ for one char, and ESCAPE,
     * when given, makes the char after it stand for itself.
     */
    public static boolean like(String s, String pattern, Character escape) {
        return like(s, 0, pattern, 0, escape == null ? -1 : escape.charValue());
    }

    private static boolean like(String s, int si, String p, int pi, int escape) {
        while (pi < p.length()) {
            char c = p.charAt(pi);
            if (c == escape && pi + 1 < p.length()) {
                if (si >= s.length() || s.charAt(si) != p.charAt(pi + 1)) {
                    return false;
                }
                si++;
                pi += 2;
            } else if (c == '%') {
                while (pi < p.length() && p.charAt(pi) == '%') {
                    pi++;
                }
                if (pi == p.length()) {
                    return true;
                }
                for (int k = si; k <= s.length(); k++) {
                    if (like(s, k, p, pi, escape)) {
                        return true;
                    }
                }
                return false;
            } else if (c == '_') {
                if (si >= s.length()) {
                    return false;
                }
                si++;
                pi++;
            } else {
                if (si >= s.length() || s.charAt(si) != c) {
                    return false;
                }
                si++;
                pi++;
            }
        }
        return si == s.length();
    }
}
