package com.valsalia.d;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Values of expressions at a record: a constant is its own value, parentheses give their inner
 * value, a list its items' values, a comparison its Boolean. Column references, functions and
 * casts are evaluated by the SQL engine's expression nodes, which this release does not hold.
 */
public final class ValueUtil {
    private ValueUtil() {
    }

    public static Object evaluate(Object expr, int row, String encoding) throws SQLException {
        if (!(expr instanceof Expr))
            return expr;
        if (expr instanceof WrapperExpr)
            return evaluate(((WrapperExpr) expr).getInner(), row, encoding);
        if (expr instanceof ExprList) {
            Object[] items = ((ExprList) expr).items;
            Object[] values = new Object[items.length];
            for (int i = 0; i < items.length; i++)
                values[i] = evaluate(items[i], row, encoding);
            return values;
        }
        if (expr instanceof ColumnKeyBuilder) {
            ColumnKeyBuilder c = (ColumnKeyBuilder) expr;
            return ExpressionUtil.evaluate(c.kind, evaluate(c.left, row, encoding),
                    evaluate(c.right, row, encoding), row, encoding);
        }
        throw SQLState.SQLException("Failed to evaluate " + expr + ": it needs the SQL engine", 393216);
    }

    /** Whether the expression is Boolean true at the record. */
    public static boolean isTrue(Object expr, int row, String encoding) throws SQLException {
        return Boolean.TRUE.equals(evaluate(expr, row, encoding));
    }
}
