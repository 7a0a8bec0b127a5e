package com.valsalia.expr;

import java.sql.SQLException;

/**
 * Evaluates an index's key expression on the record its columns are bound to: a bound Literal
 * gives its column's value, an array of them the values in key order.
 */
public final class Evaluator {

    private Evaluator() {
    }

    /** The names of a key's columns as one key name, joined with '+'. */
    public static String join(String[] names) {
        return String.join("+", names);
    }

    public static Object evaluate(Object expression, int flags, String charset) throws SQLException {
        if (expression instanceof Object[]) {
            Object[] parts = (Object[]) expression;
            Object[] values = new Object[parts.length];
            for (int i = 0; i < parts.length; i++)
                values[i] = evaluate(parts[i], flags, charset);
            return values;
        }
        if (expression instanceof Literal) {
            Literal literal = (Literal) expression;
            if (literal.getColumn() == null)
                throw new SQLException("The key column " + literal + " is bound to no table column.");
            return literal.getColumn().readValue(flags, charset);
        }
        return expression;
    }

    /** The operator code of "a is not above b" (AbstractIndex checks a range's bounds with it). */
    public static final int LESS_OR_EQUAL = 1034;

    /**
     * Applies a comparison operator to two values: numbers compared by value, other values by
     * their natural order; a null operand gives null. Only LESS_OR_EQUAL is asked of this release.
     */
    public static Object evaluate(int operator, Object a, Object b, int flags, String charset) throws SQLException {
        if (operator != LESS_OR_EQUAL)
            throw new SQLException("The operator " + operator + " is not evaluated here.");
        if (a == null || b == null)
            return null;
        int cmp;
        if (a instanceof Number && b instanceof Number)
            cmp = new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        else if (a instanceof Comparable && a.getClass().isInstance(b))
            cmp = ((Comparable<Object>) a).compareTo(b);
        else
            cmp = String.valueOf(a).compareTo(String.valueOf(b));
        return Boolean.valueOf(cmp <= 0);
    }

    /** Whether the record meets the filter: the filter evaluates to true. */
    public static boolean matches(Object filter, int flags, String charset) throws SQLException {
        return Boolean.TRUE.equals(evaluate(filter, flags, charset));
    }

    /** The byte length of the expression's value: its bound columns' lengths added. */
    public static int getLength(Object expression, int flags) throws SQLException {
        if (expression instanceof Object[]) {
            int length = 0;
            for (Object part : (Object[]) expression)
                length += getLength(part, flags);
            return length;
        }
        if (expression instanceof Literal && ((Literal) expression).getColumn() != null)
            return ((Literal) expression).getColumn().getLength();
        throw new SQLException("The length of " + expression + " is unknown.");
    }
}
