package com.valsalia.expr;

import com.valsalia.sql.Expression;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Works out expressions: an Expression is evaluated for the current row, anything else is a
 * value standing for itself.
 */
public final class Expressions {
    private Expressions() {
    }

    public static Object evaluate(Object expression, int flags, String encoding) throws SQLException {
        return expression instanceof Expression ? ((Expression) expression).evaluate(flags, encoding) : expression;
    }

    /** Whether a condition holds: it evaluates to true. */
    public static boolean matches(Object condition, int flags, String encoding) throws SQLException {
        return Boolean.TRUE.equals(evaluate(condition, flags, encoding));
    }

    public static StringBuffer append(StringBuffer out, Object expression) {
        return out.append(String.valueOf(expression));
    }

    /** The SQL type of a value standing for itself; VARCHAR for anything else. */
    public static int getSqlType(Object expression) {
        if (expression instanceof com.valsalia.sql.ColumnExpression) {
            return ((com.valsalia.sql.ColumnExpression) expression).getColumn().getSqlType();
        }
        if (expression instanceof Integer || expression instanceof Short || expression instanceof Byte) {
            return Types.INTEGER;
        }
        if (expression instanceof Long) {
            return Types.BIGINT;
        }
        if (expression instanceof Double || expression instanceof Float) {
            return Types.DOUBLE;
        }
        if (expression instanceof java.math.BigDecimal) {
            return Types.NUMERIC;
        }
        if (expression instanceof Boolean) {
            return Types.BIT;
        }
        if (expression instanceof java.sql.Timestamp) {
            return Types.TIMESTAMP;
        }
        if (expression instanceof java.sql.Date) {
            return Types.DATE;
        }
        if (expression instanceof java.sql.Time) {
            return Types.TIME;
        }
        if (expression instanceof byte[]) {
            return Types.VARBINARY;
        }
        return Types.VARCHAR;
    }

    /** The bytes the text of a value standing for itself takes, or the given length for others. */
    public static int estimateLength(Object expression, int perCharacter) {
        if (expression instanceof com.valsalia.sql.ColumnExpression
                && ((com.valsalia.sql.ColumnExpression) expression).getColumn() != null) {
            return ((com.valsalia.sql.ColumnExpression) expression).getColumn().getLength() * perCharacter;
        }
        if (expression instanceof Expression || expression == null) {
            return 20 * perCharacter;
        }
        if (expression instanceof byte[]) {
            return ((byte[]) expression).length;
        }
        return expression.toString().length() * perCharacter;
    }
}
