package com.valsalia.sql;

import java.sql.SQLException;

/** The options of a query statement, and the indexes it may build. */
public class QueryOptions {
    /**
     * Builds the index keyName over an expression where a query statement lacks it: this release
     * has no index builder for query statements, so none is added and the statement reads
     * without one.
     */
    static void ensureIndex(AbstractQueryStatement statement, int expression, String keyName, Object[] matchKeys, int mode) throws SQLException {
    }
}
