package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import com.valsalia.expr.Expressions;

import java.sql.SQLException;

/**
 * The values a list of columns is set to at once, such as (a, b) = (1, 2) or a row of a query.
 */
public class BatchValue {
    private final Object[] values;

    public BatchValue(Object[] values) {
        this.values = values;
    }

    /** The count values, each worked out for the current row. */
    public Object[] get(int count, int flags, String encoding) throws SQLException {
        if (values.length != count) {
            throw SqlErrors.create("The value count of update batch column list should be " + count + ", not "
                    + values.length, 139299);
        }
        Object[] out = new Object[count];
        for (int i = 0; i < count; i++) {
            out[i] = Expressions.evaluate(values[i], flags, encoding);
        }
        return out;
    }
}
