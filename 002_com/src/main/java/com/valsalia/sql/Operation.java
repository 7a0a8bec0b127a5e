/*
 * Abstract step that is applied to a SqlStatement, can be reset, and reports whether it is ready.
 */
package com.valsalia.sql;

import java.sql.SQLException;

abstract class Operation {
    protected abstract void apply(SqlStatement statement) throws SQLException;

    protected abstract void reset();

    protected abstract boolean isReady();
}
