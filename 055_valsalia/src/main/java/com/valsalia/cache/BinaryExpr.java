package com.valsalia.cache;

import com.valsalia.global.NameBuilder;
import com.valsalia.global.SqlTyped;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

/**
 * An operation on two values (operator is one of ExprOperators' codes: 17 +, 25 =, 58 AND ...),
 * worked out through ExprOperators.operate when it is read, and the predicates whose right side
 * is an array: 33 LIKE and 34 ILIKE (right: compiled pattern {char[] pattern, int[] ops (0 literal, 1 '_',
 * 2 '%'), Boolean not, Character escape, Integer fixed prefix length}, plus {pattern expression,
 * last value} when the pattern is a parameter), 35 IN and 36 BETWEEN (right: {Boolean not,
 * values...}). A non-null not negates the predicate.
 */
public class BinaryExpr implements Expression, NameBuilder, SqlTyped {
    public int operator;

    public Object left;

    public Object right;

    public BinaryExpr(int operator, Object left, Object right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    /** A LIKE predicate of left on pattern (a String, or an expression such as a parameter). */
    public static BinaryExpr like(Object left, Object pattern, Character escape, Boolean not) {
        Object[] params = new Object[pattern instanceof String || pattern == null ? 5 : 7];
        params[2] = not;
        params[3] = escape;
        if (params.length == 5) {
            compilePattern(params, (String) pattern);
        } else {
            params[5] = pattern;
        }
        return new BinaryExpr(33, left, params);
    }

    /** An ILIKE predicate (34): LIKE without regard to case. */
    public static BinaryExpr ilike(Object left, Object pattern, Character escape, Boolean not) {
        BinaryExpr e = like(left, pattern, escape, not);
        e.operator = 34;
        return e;
    }

    /** A BETWEEN predicate of value on low and high; form is TRUE for the operator, null for the function. */
    public static BinaryExpr between(Object value, Boolean not, Object low, Object high, Boolean form) {
        return new BinaryExpr(36, value, new Object[] {not, low, high});
    }

    /** An IN predicate of operand on values (an array of them, or one value). */
    public static BinaryExpr create(Object operand, Boolean not, Object values) {
        Object[] items = values instanceof Object[] ? (Object[]) values : new Object[] {values};
        Object[] list = new Object[items.length + 1];
        list[0] = not;
        System.arraycopy(items, 0, list, 1, items.length);
        return new BinaryExpr(35, operand, list);
    }

    /**
     * The value an index looks up for a predicate: the bytes of a LIKE pattern's fixed prefix,
     * the worked-out values of IN and BETWEEN (without the not flag), else the value itself.
     */
    public static Object evaluate(int operator, Object value, int index, String restriction) throws SQLException {
        switch (operator) {
        case 33: {
            Object[] params = (Object[]) value;
            if (params.length == 7) {
                resolvePattern(params, index, restriction);
            }
            int fixed = params[4] == null ? 0 : ((Integer) params[4]).intValue();
            char[] pattern = (char[]) params[0];
            return fixed <= 0 || pattern == null ? new byte[0]
                    : StringCodec.encode(new String(pattern, 0, fixed), restriction);
        }
        case 35:
        case 36: {
            Object[] list = (Object[]) value;
            Object[] values = new Object[list.length - 1];
            for (int i = 1; i < list.length; i++) {
                values[i - 1] = ExprOperators.evaluate(list[i], index, restriction);
            }
            return values;
        }
        default:
            return ExprOperators.evaluate(value, index, restriction);
        }
    }

    /** Whether value (text, or its bytes as an index key holds them) matches the LIKE pattern. */
    public static Boolean evaluate(Object value, Object[] params, int index, String restriction) throws SQLException {
        return evaluate(value, params, index, restriction, false);
    }

    private static Boolean evaluate(Object value, Object[] params, int index, String restriction, boolean anyCase) throws SQLException {
        if (params.length == 7) {
            resolvePattern(params, index, restriction);
        }
        char[] pattern = (char[]) params[0];
        Object v = ExprOperators.evaluate(value, index, restriction);
        if (pattern == null) {
            return ExprOperators.boxBoolean(v == null);
        }
        if (v == null) {
            return null;
        }
        String text = v instanceof byte[] ? StringCodec.decode((byte[]) v, restriction)
                : ValueConverter.asString(v, restriction);
        if (anyCase) {
            char[] lower = new char[pattern.length];
            for (int i = 0; i < lower.length; i++) {
                lower[i] = Character.toLowerCase(pattern[i]);
            }
            pattern = lower;
            text = text.toLowerCase();
        }
        boolean match = matchAt(pattern, (int[]) params[1], 0, text, 0);
        return ExprOperators.boxBoolean(params[2] == null ? match : !match);
    }

    private static void resolvePattern(Object[] params, int index, String restriction) throws SQLException {
        Object pattern = ExprOperators.evaluate(params[5], index, restriction);
        if (pattern != params[6]) {
            params[6] = pattern;
            compilePattern(params, pattern == null ? null : ValueConverter.asString(pattern, restriction));
        }
    }

    /** Compiles a LIKE pattern: escaped characters are literals, runs of '%' are one. */
    private static void compilePattern(Object[] params, String p) {
        if (p == null) {
            params[0] = null;
            params[1] = null;
            params[4] = Integer.valueOf(0);
            return;
        }
        Character escape = (Character) params[3];
        char[] pattern = new char[p.length()];
        int[] ops = new int[p.length()];
        int n = 0;
        int fixed = -1;
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            int op = 0;
            if (escape != null && c == escape.charValue() && i < p.length() - 1) {
                c = p.charAt(++i);
            } else if (c == '_') {
                op = 1;
            } else if (c == '%') {
                if (n > 0 && ops[n - 1] == 2) {
                    continue;
                }
                op = 2;
            }
            if (op != 0 && fixed < 0) {
                fixed = n;
            }
            pattern[n] = c;
            ops[n++] = op;
        }
        char[] compiled = new char[n];
        int[] compiledOps = new int[n];
        System.arraycopy(pattern, 0, compiled, 0, n);
        System.arraycopy(ops, 0, compiledOps, 0, n);
        params[0] = compiled;
        params[1] = compiledOps;
        params[4] = Integer.valueOf(fixed < 0 ? n : fixed);
    }

    private static boolean matchAt(char[] pattern, int[] ops, int p, String text, int t) {
        for (; p < pattern.length; p++) {
            switch (ops[p]) {
            case 2:
                for (int k = t; k <= text.length(); k++) {
                    if (matchAt(pattern, ops, p + 1, text, k)) {
                        return true;
                    }
                }
                return false;
            case 1:
                if (t >= text.length()) {
                    return false;
                }
                t++;
                break;
            default:
                if (t >= text.length() || text.charAt(t) != pattern[p]) {
                    return false;
                }
                t++;
            }
        }
        return t == text.length();
    }

    public Object evaluate(int index, String restriction) throws SQLException {
        switch (operator) {
        case 33:
        case 34:
            return evaluate(left, (Object[]) right, index, restriction, operator == 34);
        case 35:
        case 36: {
            Object[] list = (Object[]) right;
            Object value = ExprOperators.evaluate(left, index, restriction);
            if (value == null) {
                return null;
            }
            boolean found;
            if (operator == 35) {
                found = false;
                for (int i = 1; i < list.length && !found; i++) {
                    found = Boolean.TRUE.equals(ExprOperators.operate(25, value,
                            ExprOperators.evaluate(list[i], index, restriction), 0, restriction));
                }
            } else {
                found = Boolean.TRUE.equals(ExprOperators.operate(29, value,
                        ExprOperators.evaluate(list[1], index, restriction), 0, restriction))
                        && Boolean.TRUE.equals(ExprOperators.operate(30, value,
                                ExprOperators.evaluate(list[2], index, restriction), 0, restriction));
            }
            return ExprOperators.boxBoolean(list[0] == null ? found : !found);
        }
        default:
            return ExprOperators.operate(operator, ExprOperators.evaluate(left, index, restriction),
                    ExprOperators.evaluate(right, index, restriction), 0, restriction);
        }
    }

    /** The operator's own result type, else the type that both operands unify to. */
    public int getSqlType() {
        int type = ExprOperators.operatorResultType(operator);
        if (type != -80298029) {
            return type;
        }
        return ExprOperators.unifyTypes(typeOf(left), typeOf(right));
    }

    public int sqlType() {
        return getSqlType();
    }

    public int byteLength(int sqlType) throws SQLException {
        int size = ExprOperators.fixedSize(getSqlType());
        if (size > 0) {
            return size;
        }
        return ExprOperators.valueSize(left, sqlType) + ExprOperators.valueSize(right, sqlType);
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        if (operator == 33 || operator == 34 || operator == 35 || operator == 36) {
            Object[] list = (Object[]) right;
            boolean like = operator == 33 || operator == 34;
            ExprOperators.appendValue(buffer.append('('), left);
            if ((like ? list[2] : list[0]) != null) {
                buffer.append(" NOT");
            }
            if (like) {
                buffer.append(operator == 33 ? " LIKE " : " ILIKE ");
                ExprOperators.appendValue(buffer, list.length == 7 ? list[5]
                        : list[0] == null ? null : new String((char[]) list[0]));
            } else if (operator == 35) {
                ExprOperators.appendValues(buffer.append(" IN ("), list, 1, list.length - 1).append(')');
            } else {
                ExprOperators.appendValue(buffer.append(" BETWEEN "), list[1]);
                ExprOperators.appendValue(buffer.append(" AND "), list[2]);
            }
            return buffer.append(')');
        }
        buffer.append('(');
        ExprOperators.appendValue(buffer, left);
        buffer.append(' ').append(ExprOperators.operatorSymbol(operator)).append(' ');
        ExprOperators.appendValue(buffer, right);
        return buffer.append(')');
    }

    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }

    private static int typeOf(Object operand) {
        return operand instanceof Expression ? ((Expression) operand).getSqlType()
                : ExprOperators.sqlTypeOf(operand);
    }
}
