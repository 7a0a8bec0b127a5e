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
