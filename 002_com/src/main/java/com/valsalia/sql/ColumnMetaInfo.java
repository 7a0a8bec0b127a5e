package com.valsalia.sql;

/**
 * A stored query's definition as a connection keeps it: its SQL text and the number of its
 * parameters (a stored procedure's, CallableStatementImpl; a view's, QueryWithCatalog and
 * CachedTable). Written from those callers (in no file); the text driver keeps no stored
 * procedures, so none is made in this release.
 */
class ColumnMetaInfo {
    protected String sql;
    protected int paramCount;

    protected int getParamCount() {
        return paramCount;
    }
}
