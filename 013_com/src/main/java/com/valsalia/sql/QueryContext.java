package com.valsalia.sql;

import java.sql.SQLException;

/**
 * What row sets read their values through: the cursor whose current row they stand in.
 */
public interface QueryContext {
    /** The value of the expression in the current row. */
    Object getValue(Expression expression, int flags, String encoding) throws SQLException;
}
