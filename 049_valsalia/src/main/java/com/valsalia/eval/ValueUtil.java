package com.valsalia.eval;

import com.valsalia.expression.Evaluator;
import com.valsalia.expression.Expression;

import java.sql.SQLException;

/**
 * The value steps BaseConnection takes from this package: a cached INSERT's rows resolved again
 * from their expressions each time it is reused, and the display size of a comment statement's
 * text. Written from BaseConnection.
 */
public final class ValueUtil {
    private ValueUtil() {
    }

    /** Each row value becomes its expression's value now (a parameter, a function), or the expression itself where it is a plain value. */
    public static void resolveValues(Object[][] values, Object[][] expressions, int flags, String encoding) throws SQLException {
        if (expressions == null)
            return;
        for (int i = 0; i < values.length && i < expressions.length; i++)
            for (int j = 0; expressions[i] != null && j < values[i].length && j < expressions[i].length; j++)
                values[i][j] = expressions[i][j] instanceof Expression
                        ? ((Expression) expressions[i][j]).evaluate(flags, encoding) : expressions[i][j];
    }

    /** The value's size as Evaluator measures it. */
    public static int displaySize(Object value, int flags) throws SQLException {
        return Evaluator.getValueSize(value, flags);
    }
}
