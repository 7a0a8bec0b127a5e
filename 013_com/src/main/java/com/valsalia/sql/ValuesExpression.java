package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The _values_ pseudo column: every value of the cursor's current row.
 */
public class ValuesExpression implements Expression {
    private final TableCursor cursor;

    public ValuesExpression(TableCursor cursor) {
        this.cursor = cursor;
    }

    public Object evaluate(int flags, String encoding) throws SQLException {
        return cursor.getValues(flags, encoding);
    }
}
