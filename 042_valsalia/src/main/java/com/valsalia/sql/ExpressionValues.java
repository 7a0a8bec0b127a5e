package com.valsalia.sql;

import com.valsalia.sql.common.RecordSetContext;

/**
 * Fake expression stands for column expression and column value.
 */
class ExpressionValues extends ExpressionBase {
    protected RecordSetContext expr;
    protected com.valsalia.global.ObjectList values;

    /**
     * Type is fixed at 77. objs is turned into a list through Operators.toList.
     */
    protected ExpressionValues(RecordSetContext expr, Object objs) {
        type = 77;
        this.expr = expr;
        values = com.valsalia.expression.Operators.toList(objs,
                63);
    }
}
