/*
 * Holds a record set context, a value list and one value as expression type 73, storing the three
 * arguments exactly as given.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.RecordSetContext;

/**
 * Fake expression stands for column expression and value.
 */
class ExpressionValue extends ExpressionBase {
    protected RecordSetContext expr;
    protected com.valsalia.global.ObjectList values;
    protected Object value;

    protected ExpressionValue(RecordSetContext expr,
            com.valsalia.global.ObjectList values, Object value) {
        type = 73;
        this.expr = expr;
        this.values = values;
        this.value = value;
    }
}
