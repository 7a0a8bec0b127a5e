package com.valsalia.sql;

import com.valsalia.concurrent.TaskExecutor;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/** Opens the cursor of a query condition no index holds: scanning a statement's rows needs the statement engine, not in this release. */
class CursorFactory {
    static RowCursor open(AbstractQueryStatement statement, ColumnSpec spec, Object value, String keyName, TaskExecutor executor) throws SQLException {
        throw new SQLFeatureNotSupportedException("Queries without an index are not supported in this release: " + keyName);
    }
}
