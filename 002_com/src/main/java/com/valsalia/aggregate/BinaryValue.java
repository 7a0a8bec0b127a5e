package com.valsalia.aggregate;

import com.valsalia.collect.TypeConverter;

import java.sql.SQLException;

/**
 * An operator applied to two operands, each a value or an expression evaluated for the row:
 * 22 +, 23 - and 24 / through ExprUtil.calculate, the comparisons 32 &gt;, 33 &lt;, 34 &gt;=,
 * 35 &lt;=, 36 &lt;&gt; and 37 = (30 too) through ExprUtil.evaluate, 25 MOD, 26 ||, 38 LIKE and
 * 39 ILIKE, 40 IN, 41 BETWEEN, 63 AND and 64 OR (over unknown as SQL has them), 67 &amp;, 68 |,
 * 69 ^, 70 &lt;&lt; and 71 &gt;&gt;, 43 [NOT] EXISTS over a subquery, a comparison with ALL or ANY
 * of a subquery's rows. A null operand gives null.
 */
public class BinaryValue implements Expression, com.valsalia.collect.SqlTyped {
    public int operator;
    public Object left;
    public Object right;
    /** LIKE's escape character, or null. */
    public Character escape;
    /** NOT LIKE: the match's result negated. */
    public boolean negated;
    /** BETWEEN SYMMETRIC: the bounds count in either order. */
    public boolean symmetric;

    public BinaryValue(int operator, Object left, Object right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Object evaluate(int index, String encoding) throws SQLException {
        if (operator == 43 && right instanceof com.valsalia.sql.SubqueryValue)
            // [NOT] EXISTS (subquery): whether it gives a row; the left side is the NOT marker,
            // null without NOT (as the parser's actions pass NOT to an IN)
            return ((com.valsalia.sql.SubqueryValue) right).existsResult(left == null);
        if (right instanceof com.valsalia.sql.SubqueryValue && (operator == 30 || operator >= 32 && operator <= 37)) {
            int quantifier = ((com.valsalia.sql.SubqueryValue) right).nullMarker;
            if (quantifier == 140 || quantifier == 141) {
                // a comparison with ALL (140) or ANY (141) of a subquery's rows: ALL holds when it
                // holds for every row (for none too), ANY when for one
                Object value = ExprUtil.evaluate(left, index, encoding);
                Object[] rows = ((com.valsalia.sql.SubqueryValue) right).collectValues(index, encoding);
                boolean all = quantifier == 140;
                boolean unknown = false;
                for (int i = 0; rows != null && i < rows.length; i++) {
                    Object result = value == null || rows[i] == null ? null
                            : ExprUtil.evaluate(operator == 30 ? 37 : operator, value, rows[i], index, encoding);
                    if (result == null) {
                        unknown = true;
                        continue;
                    }
                    boolean holds = Boolean.TRUE.equals(result);
                    if (holds != all)
                        return Boolean.valueOf(holds);
                }
                return unknown ? null : Boolean.valueOf(all);
            }
        }
        Object l = ExprUtil.evaluate(left, index, encoding);
        if (operator == 63 || operator == 64) {
            // AND and OR as SQL has them over true, false and unknown (null): the right side is
            // read only when the left one doesn't decide
            Boolean a = l == null ? null : Boolean.valueOf(TypeConverter.toBooleanValue(l));
            boolean decides = operator == 63 ? Boolean.FALSE.equals(a) : Boolean.TRUE.equals(a);
            if (decides)
                return a;
            Object r = ExprUtil.evaluate(right, index, encoding);
            Boolean b = r == null ? null : Boolean.valueOf(TypeConverter.toBooleanValue(r));
            if (operator == 63 ? Boolean.FALSE.equals(b) : Boolean.TRUE.equals(b))
                return b;
            return a == null || b == null ? null : b;
        }
        Object r = ExprUtil.evaluate(right, index, encoding);
        switch (operator) {
        case 22:
        case 23:
        case 24:
            if (l == null || r == null)
                return null;
            return ExprUtil.calculate(operator, toNumber(l, encoding), toNumber(r, encoding));
        case 25:
            // MOD: the remainder, with the sign of the dividend
            if (l == null || r == null)
                return null;
            Number x = toNumber(l, encoding), y = toNumber(r, encoding);
            if (ExprUtil.isFloating(x) || ExprUtil.isFloating(y))
                return Double.valueOf(x.doubleValue() % y.doubleValue());
            java.math.BigDecimal divisor = ExprUtil.toDecimal(y);
            if (divisor.signum() == 0)
                throw com.valsalia.collect.ErrorFactory.create("Division by zero", 213249);
            return ExprUtil.toDecimal(x).remainder(divisor);
        case 26:
            // || joins two texts; null when either is
            if (l == null || r == null)
                return null;
            return ExprUtil.text(l, encoding) + ExprUtil.text(r, encoding);
        case 67: case 68: case 69: case 70: case 71:
            if (l == null || r == null)
                return null;
            long m = toNumber(l, encoding).longValue(), k = toNumber(r, encoding).longValue();
            switch (operator) {
            case 67: return Long.valueOf(m & k);
            case 68: return Long.valueOf(m | k);
            case 69: return Long.valueOf(m ^ k);
            case 70: return Long.valueOf(m << k);
            default: return Long.valueOf(m >> k);
            }
        case 40:
            return in(l, r, index, encoding);
        case 38:
        case 39:
            // LIKE, and ILIKE with the case of letters ignored
            if (l == null || r == null)
                return null;
            String text = ExprUtil.text(l, encoding), pattern = ExprUtil.text(r, encoding);
            if (operator == 39) {
                text = text.toLowerCase();
                pattern = pattern.toLowerCase();
            }
            return Boolean.valueOf(like(text, 0, pattern, 0, escape) != negated);
        case 41:
            return between(l, (Object[]) r, index, encoding);
        case 30:
            // = as the grammar names it apart from == (37): the same comparison
            return ExprUtil.evaluate(37, l, r, index, encoding);
        default:
            return ExprUtil.evaluate(operator, l, r, index, encoding);
        }
    }

    /**
     * The type of the value: a number for arithmetic (NUMERIC), text for ||, a whole number for
     * the bitwise operators, true or false (BIT) for a comparison or condition.
     */
    public int getSqlType() {
        switch (operator) {
        case 22: case 23: case 24: case 25:
            return java.sql.Types.NUMERIC;
        case 26:
            return java.sql.Types.VARCHAR;
        case 67: case 68: case 69: case 70: case 71:
            return java.sql.Types.BIGINT;
        default:
            return java.sql.Types.BIT;
        }
    }

    /** The same comparison with its sides swapped: a &gt; b becomes b &lt; a (32/33 and 34/35 mirror). */
    public void invert() {
        Object l = left;
        left = right;
        right = l;
        if (operator >= 32 && operator <= 35)
            operator ^= 1;
    }

    /**
     * The IN condition as the parser's actions build it: the value against a list (an array) or a
     * single item, NOT IN as NOT over it when not is given.
     */
    public static Object createIn(Object value, Boolean not, Object list) {
        BinaryValue in = new BinaryValue(40, value, list);
        return not == null ? in : new ArrayValue(65, in);
    }

    /** value LIKE pattern (operator 38), with its escape character, NOT LIKE when not is TRUE. */
    public static BinaryValue createLike(int operator, Object value, Object pattern, Character escape, Boolean not) {
        BinaryValue like = new BinaryValue(operator, value, pattern);
        like.escape = escape;
        like.negated = Boolean.TRUE.equals(not);
        return like;
    }

    /**
     * value BETWEEN low AND high (operator 41), NOT BETWEEN as NOT over it when not is TRUE; with
     * symmetric TRUE the bounds count in either order.
     */
    public static Object createBetween(Object value, Boolean not, Object low, Object high, Boolean symmetric) {
        BinaryValue between = new BinaryValue(41, value, new Object[] {low, high});
        between.symmetric = Boolean.TRUE.equals(symmetric);
        return Boolean.TRUE.equals(not) ? new ArrayValue(65, between) : between;
    }

    private Object between(Object value, Object[] bounds, int index, String encoding) throws SQLException {
        Object low = ExprUtil.evaluate(bounds[0], index, encoding);
        Object high = ExprUtil.evaluate(bounds[1], index, encoding);
        if (value == null || low == null || high == null)
            return null;
        if (symmetric && ExprUtil.compareValues(low, high, encoding) > 0) {
            Object t = low;
            low = high;
            high = t;
        }
        return Boolean.valueOf(ExprUtil.compareValues(value, low, encoding) >= 0
                && ExprUtil.compareValues(value, high, encoding) <= 0);
    }

    /** Whether text from t matches pattern from p: % any run, _ any one character, the escape character before either takes it as itself. */
    static boolean like(String text, int t, String pattern, int p, Character escape) {
        for (; p < pattern.length(); p++, t++) {
            char c = pattern.charAt(p);
            if (escape != null && c == escape.charValue() && p + 1 < pattern.length()) {
                c = pattern.charAt(++p);
            } else if (c == '%') {
                for (int from = t; from <= text.length(); from++)
                    if (like(text, from, pattern, p + 1, escape))
                        return true;
                return false;
            } else if (c == '_') {
                if (t >= text.length())
                    return false;
                continue;
            }
            if (t >= text.length() || text.charAt(t) != c)
                return false;
        }
        return t == text.length();
    }

    /**
     * Whether an index key's bytes, read as text in encoding, match any of patterns as LIKE does
     * (IndexNode matches a LIKE condition's values so).
     */
    public static Boolean evaluate(byte[] key, Object[] patterns, int index, String encoding) throws SQLException {
        return Expression.matchesAny(com.valsalia.collect.CharsetUtil.bytesToStringRange(key, 0, key.length, encoding),
                patterns, index, encoding);
    }

    /**
     * A condition's operand as the value an index is searched for: an expression's value for the
     * row index and encoding, a list (IN, BETWEEN's bounds) item by item.
     */
    public static Object convert(int operator, Object operand, int index, String encoding) throws SQLException {
        if (!(operand instanceof Object[]))
            return ExprUtil.evaluate(operand, index, encoding);
        Object[] items = (Object[]) operand;
        Object[] values = new Object[items.length];
        for (int i = 0; i < items.length; i++)
            values[i] = ExprUtil.evaluate(items[i], index, encoding);
        return values;
    }

    /** Whether value equals an item: TRUE on a match, else null when the value or an item is null, else FALSE. */
    private static Object in(Object value, Object list, int index, String encoding) throws SQLException {
        if (value == null)
            return null;
        Object[] items = list instanceof Object[] ? (Object[]) list : new Object[] {list};
        boolean sawNull = false;
        for (int i = 0; i < items.length; i++) {
            Object item = ExprUtil.evaluate(items[i], index, encoding);
            // a subquery of several rows gives their values (SubqueryValue.evaluate)
            Object[] values = item instanceof Object[] ? (Object[]) item : new Object[] {item};
            for (int k = 0; k < values.length; k++) {
                if (values[k] == null)
                    sawNull = true;
                else if (ExprUtil.compareValues(value, values[k], encoding) == 0)
                    return Boolean.TRUE;
            }
        }
        return sawNull ? null : Boolean.FALSE;
    }

    private static Number toNumber(Object value, String encoding) throws SQLException {
        if (value instanceof byte[])
            value = ExprUtil.text(value, encoding);
        return value instanceof Number ? (Number) value : TypeConverter.toBigDecimal(value, encoding);
    }

    /** The operator's SQL text. */
    private String symbol() {
        switch (operator) {
        case 22: return "+";
        case 23: return "-";
        case 24: return "/";
        case 32: return ">";
        case 33: return "<";
        case 34: return ">=";
        case 35: return "<=";
        case 36: return "<>";
        case 37: return "=";
        case 30: return "=";
        case 25: return " MOD ";
        case 26: return " || ";
        case 63: return " AND ";
        case 64: return " OR ";
        case 67: return " & ";
        case 68: return " | ";
        case 69: return " ^ ";
        case 70: return " << ";
        case 71: return " >> ";
        case 39: return negated ? " NOT ILIKE " : " ILIKE ";
        case 40: return " IN ";
        case 43: return left == null ? " EXISTS " : " NOT EXISTS ";
        case 38: return negated ? " NOT LIKE " : " LIKE ";
        case 41: return " BETWEEN ";
        default: return " ?" + operator + "? ";
        }
    }

    public StringBuffer appendTo(StringBuffer sql) {
        if (operator == 43)
            return ExprUtil.appendSql(sql.append('(').append(symbol().trim()).append(' '), right).append(')');
        sql.append('(');
        ExprUtil.appendSql(sql, left);
        sql.append(symbol());
        if (operator == 41)
            ExprUtil.appendSql(ExprUtil.appendSql(sql, ((Object[]) right)[0]).append(" AND "), ((Object[]) right)[1]);
        else if (operator == 40 && right instanceof Object[])
            ExprUtil.appendSql(sql.append('('), right).append(')');
        else
            ExprUtil.appendSql(sql, right);
        return sql.append(')');
    }

    public Object clone() {
        BinaryValue copy = new BinaryValue(operator, ExprUtil.copy(left), ExprUtil.copy(right));
        copy.escape = escape;
        copy.negated = negated;
        copy.symmetric = symmetric;
        return copy;
    }

    /** The expression as it reads (a result column's name), a nested operation in parentheses. */
    public String toString() {
        StringBuffer text = new StringBuffer();
        if (operator == 43)
            return operand(text.append(symbol().trim()).append(' '), right).toString();
        operand(text, left).append(symbol());
        if (operator == 41)
            operand(operand(text, ((Object[]) right)[0]).append(" AND "), ((Object[]) right)[1]);
        else if (operator == 40 && right instanceof Object[])
            ExprUtil.appendText(text.append('('), right, true).append(')');
        else
            operand(text, right);
        return text.toString();
    }

    private static StringBuffer operand(StringBuffer text, Object value) {
        if (value instanceof BinaryValue)
            return text.append('(').append(value).append(')');
        return ExprUtil.appendText(text, value, true);
    }
}
