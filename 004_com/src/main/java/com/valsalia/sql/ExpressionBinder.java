package com.valsalia.sql;

import com.valsalia.expression.ColumnReference;
import com.valsalia.expression.FunctionNode;
import com.valsalia.expression.OperatorExpression;

/**
 * Binds the columns an index's key and FOR expressions name to the record they are evaluated
 * on.
 */
public final class ExpressionBinder {
    private ExpressionBinder() {
    }

    /**
     * Binds every column of expression and filter to row; with no row the expressions are only
     * walked. table, name, manager and index say whose expressions they are.
     */
    public static void bind(RowContext row, TableFile table, String name, Object manager, Object index, Object expression,
            Object filter) {
        bind(row, expression);
        bind(row, filter);
    }

    private static void bind(RowContext row, Object expression) {
        if (expression instanceof ColumnReference) {
            if (row != null) {
                ((ColumnReference) expression).bind(row);
            }
        } else if (expression instanceof OperatorExpression) {
            bind(row, ((OperatorExpression) expression).left);
            bind(row, ((OperatorExpression) expression).right);
        } else if (expression instanceof FunctionNode) {
            Object[] arguments = ((FunctionNode) expression).getArguments();
            for (int i = 0; i < arguments.length; i++) {
                bind(row, arguments[i]);
            }
        }
    }
}
