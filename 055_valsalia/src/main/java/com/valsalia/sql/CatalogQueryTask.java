/*
 * Loads one catalog table for a cache by running a query and keeping its rows in memory. If the
 * table names a catalog, the connection is switched to it, the query runs on a scrollable
 * read-only statement, and the rows are copied into a cached row set. That row set is wrapped in a
 * SharedTable, and the connection's earlier catalog is then put back.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.Loader;
import com.valsalia.sql.common.JdbcResultSet;
import com.valsalia.sql.common.TableInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs a catalog query and wraps its result as a shared table.
 */
class CatalogQueryTask implements Loader{
    public Object create(String fileName, int length, Object arg, int wrapEnd, CacheConfig ht, Object cacheKey) throws SQLException {
        Object[] args=(Object[])arg;
        AbstractConnection c = (AbstractConnection)args[0];
        TableInfo ti = (TableInfo)args[1];
        CallableMetaData qi = (CallableMetaData)args[2];
        // The earlier catalog is saved so the finally block can restore it even when the query
        // throws.
        String oldCatalog = c.getCatalog();
        try {
            if (ti.getCatalog() != null)
                c.setCatalog(ti.getCatalog());
            SqlStatement stmt = (SqlStatement)c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            JdbcResultSet crs;
            try {
                RowReader rs = (RowReader) stmt.executeQuery(qi.sql);
                try {
                    // Rows are copied before the reader and statement close, so the returned table
                    // does not depend on either.
                    crs = rs.toCachedRowSet();
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
            return new SharedTable(fileName, ti.getTable(), crs, wrapEnd, ht.delayedCloseMillis);
        } finally {
            if (ti.getCatalog() != null)
                c.setCatalog(oldCatalog);
        }
    }
}
