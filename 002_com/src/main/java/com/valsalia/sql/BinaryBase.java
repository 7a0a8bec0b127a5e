package com.valsalia.sql;

import com.valsalia.concurrent.ResourceHandle;

import java.sql.SQLException;

/**
 * One change a connection keeps until commit or rollback (ConnectionHandle's operations):
 * a record change, a lob or a pending fetch, with the lock handle it holds.
 */
abstract class BinaryBase {
    /** 73 marks a change whose commit can give it a new record index or key. */
    public int opType;

    /** The lock held for this change; null once released. */
    public ResourceHandle handle;

    /** The context the change's rows are read in (a result set index, as expressions take it). */
    public int contextId;

    /** ms to wait for a lock when the change is committed. */
    public int timeout;

    /** Character set of the change's text values. */
    public String encoding;

    public abstract void commit() throws SQLException;

    public abstract void rollback(boolean release) throws SQLException;

    public abstract void release() throws SQLException;
}
