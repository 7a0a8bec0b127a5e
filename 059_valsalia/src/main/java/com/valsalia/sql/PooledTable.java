/*
 * Holds a table owner object as a scheduled resource and opens tables through one static
 * ResourcePool built with a TableFactory. openTable asks the pool for the entry keyed by the
 * descriptor's string form, passing the connection, table name and descriptor as creation
 * arguments. The result is wrapped in a TableHandle with the connection's open mode, and a null
 * from the pool is reported as an open timeout.
 */
package com.valsalia.sql;

import com.valsalia.archive.ResourcePool;
import com.valsalia.archive.ScheduledResource;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * pooled table resource holding its owner.
 *
 */
public
class PooledTable extends ScheduledResource {
    private Object owner;

    private
    static
    transient
    ResourcePool pool = new ResourcePool(new TableFactory());

    protected
    PooledTable(String key, String path, Object owner, int timeout, int format)
            throws SQLException {
        super(key, path, timeout, format);
        this.owner = owner;
    }

    public
    Object getValue() {
        return owner;
    }

    public
    void release() throws SQLException {
        // release only drops the owner reference, so getValue returns null afterwards.
        owner = null;
    }

    protected
    ResourcePool getRegistry() {
        return pool;
    }

    public
    static
    final
    TableHandle openTable(AbstractJdbcConnection jdbc, QualifiedName tableName, TableDescriptor info)
            throws
            SQLException {
        PooledTable ht = null;
        String tableKey = info.toString();
        ht = (PooledTable) pool.acquire(tableKey, 4096,
                new Object[] {jdbc, tableName, info},
                6, jdbc.getConfig());
        // The pool returns null when it cannot supply the entry; this is reported with the
        // configured openTimeout and code 721152.
        if (ht == null) {
            throw SQLState.SQLException("Timeout Interrupted Exception: "
                    + ("beyond " + jdbc.getConfig().openTimeout + " msecs to open a table of " + tableName.getFullName()) + ".", 721152);
        }
        return new TableHandle(tableName, (PooledTable) ht, jdbc.getConfig().openMode);
    }
}
