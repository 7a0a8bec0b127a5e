package com.valsalia.expr;

import java.sql.SQLException;

/**
 * A value computed per row (missing from the first commit; its members are those the callers
 * use): a column, a function call, a condition or a sequence value.
 */
public interface Expression {
    /** The value for row n; text is encoded with encoding. */
    Object getValue(int n, String encoding) throws SQLException;
}
