package com.valsalia.sql;

import com.valsalia.c.SqlUtil;
import com.valsalia.concurrent.TaskExecutor;

import java.sql.SQLException;

/** The value an index condition seeks. */
class IndexHelper {
    static Object resolveKey(IndexMap indexes, int index, ColumnSpec spec, TaskExecutor executor, String encoding) throws SQLException {
        return SqlUtil.evaluate(spec.key, 0, encoding);
    }
}
