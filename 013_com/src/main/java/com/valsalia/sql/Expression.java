package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A value worked out per row: a column of the current row, or an expression over columns.
 */
public interface Expression {
    Object evaluate(int flags, String encoding) throws SQLException;
}
