package com.valsalia.aggregate;

import java.sql.SQLException;

/** Static helpers over values that may be expressions. */
public final class ExprUtil {
    private ExprUtil() {
    }

    public static boolean isExpression(Object value) {
        return value instanceof Expression;
    }

    /** An expression's value for the row at index; any other value is its own value. */
    public static Object evaluate(Object value, int index, String encoding) throws SQLException {
        return value instanceof Expression ? ((Expression) value).evaluate(index, encoding) : value;
    }
}
