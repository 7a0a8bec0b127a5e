package com.valsalia.sql;

import com.valsalia.concurrent.TaskExecutor;

import java.sql.SQLException;

/** An index a query statement scans for the rows of a key value. */
public interface ScannableIndex {
    RowCursor scan(AbstractQueryStatement statement, ColumnSpec spec, Object value, String keyName, int limit, TaskExecutor executor,
            String encoding) throws SQLException;
}
