package com.valsalia.expression;

import java.sql.SQLException;

/**
 * Works out the values that tables hold as defaults, formulas, index keys and index filters: an
 * Expression is evaluated, any other value is a constant and stands for itself.
 */
public final class ValueUtil {
    private ValueUtil() {
    }

    /** Whether the value is worked out each time (an Expression) rather than a constant. */
    public static boolean isDynamic(Object value) {
        return value instanceof Expression;
    }

    public static Object evaluate(Object value, int flags, String encoding) throws SQLException {
        return value instanceof Expression ? ((Expression) value).evaluate(flags, encoding) : value;
    }

    /** Whether the value, worked out, is Boolean.TRUE. */
    public static boolean isTrue(Object value, int flags, String encoding) throws SQLException {
        return Boolean.TRUE.equals(evaluate(value, flags, encoding));
    }
}
