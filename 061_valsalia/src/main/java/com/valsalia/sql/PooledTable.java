/*
 * Shares open tables through one static StorageCache built with a QueryResultFactory and keyed by
 * the text of the StatementMeta. openTable asks the pool for the table, passing the connection,
 * its info and the meta as arguments, and wraps the result in a TableHandle together with the
 * connection's config options. Each table also carries a resource object, which releaseResource
 * drops.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConnectionInfo;

import java.sql.SQLException;

public class PooledTable extends com.valsalia.storage.SharedFile {
    private Object resource;
    private static transient com.valsalia.storage.StorageCache tablePool = new com.valsalia.storage.StorageCache(
            new QueryResultFactory());

    protected com.valsalia.storage.StorageCache getTablePool() {
        return tablePool;
    }

    protected PooledTable(String name, String tableName, Object resource,
            int type, int columnCount, int limit)
            throws SQLException {
        super(name, tableName, type,
                columnCount, limit);

        this.resource = resource;
    }

    public final static TableHandle openTable(
            AbstractConnection ac, ConnectionInfo info, StatementMeta meta)
            throws SQLException {

        String key = meta.toString();
        Object table = tablePool.open(
                key, 4096,
                new Object[] { ac, info, meta },
                6,
                ac.getConfig());

        // A null from the pool is reported as a timeout naming the configured timeout and the
        // table's location.
        if (table == null)
            throw SQLState.SQLException("Timeout Interrupted Exception"
                    + ": beyond " + ac.getConfig().timeout + " msecs"
                    + " to open a table of " + info.getLocation() + ".", 721152);

        return new TableHandle(info, (PooledTable) table, ac.getConfig().options);
    }

    public Object getResource() {
        return resource;
    }

    /**
     * Only clears the resource reference, so getResource returns null afterwards.
     */
    public void releaseResource() throws SQLException {
        this.resource = null;
    }

    /**
     * A statement's hold on a pooled table (in no file), written from openTable, which hands one
     * out with the place it was opened for and the connection's open options.
     */
    public static final class TableHandle {
        public final ConnectionInfo info;
        public final PooledTable table;
        /**
         * Copied from the connection config's options when openTable builds the handle.
         */
        public final int options;

        TableHandle(ConnectionInfo info, PooledTable table, int options) {
            this.info = info;
            this.table = table;
            this.options = options;
        }
    }
}
