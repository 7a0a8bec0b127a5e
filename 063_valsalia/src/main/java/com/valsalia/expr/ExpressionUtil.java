package com.valsalia.expr;

import java.sql.SQLException;

/**
 * Helpers over values that may be expressions (missing from the first commit; only the members
 * the compiled callers use are written).
 */
public class ExpressionUtil {
    private ExpressionUtil() {
    }

    public static boolean isExpression(Object value) {
        return value instanceof Expression;
    }

    /** An expression's value for row n; any other value is itself. */
    public static Object evaluate(Object value, int n, String encoding) throws SQLException {
        return value instanceof Expression ? ((Expression) value).getValue(n, encoding) : value;
    }

    public static Boolean booleanOf(boolean value) {
        return Boolean.valueOf(value);
    }
}
