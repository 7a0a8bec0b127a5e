package com.dorlafen.expression;

import com.valsalia.aggregate.Operators;
import com.valsalia.sql.common.ValueConverter;

import java.sql.SQLException;

/**
 * Evaluates an expression and takes its value as a value of an SQL type, the way a function's
 * parameter or a compared column wants it.
 */
public final class ExpressionEvaluator {
    private ExpressionEvaluator() {
    }

    /**
     * The value of EXPR at MODE as a value of TYPE; a null value stays null, and a type not yet
     * known leaves the value as it is.
     */
    public static Object evaluateAs(int type, Object expr, int mode, String charset) throws SQLException {
        Object v = Operators.evaluate(expr, mode, charset);
        if (v == null || type == 0 || type == Operators.UNKNOWN_TYPE) {
            return v;
        }
        return ValueConverter.convertObject(v, type, charset);
    }
}
