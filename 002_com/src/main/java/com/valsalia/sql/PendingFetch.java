/*
 * Records a pending row operation against a CachingResultSet's cursor. commit passes it to the
 * cursor's cancel, and rollback passes it to complete along with the release choice. release hands
 * the index and handle back once.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ResourceHandle;

import java.sql.SQLException;

public class PendingFetch extends BaseRowStatement {

    /**
     * 所打开的数据源
     */
    public CachingResultSet owner;

    /**
     * Row position that release passes back to the cursor together with the handle.
     */
    public int index;

    public void rollback(boolean release) throws SQLException {
        owner.getCursor().complete(this, release);
    }

    public void commit() throws SQLException {
        owner.getCursor().cancel(this);
    }

    public void release() throws SQLException {
        if (handle != null) {
            owner.getCursor().release(index, handle);
            // Nulling the handle makes a second release do nothing.
            handle = null;
        }
    }

    public PendingFetch(CachingResultSet owner, ResourceHandle handle, int opType, int index, Object[] rowValues,
                        Object[] keyValues, int contextId, int timeout, String encoding) {
        this.owner = owner;
        this.handle = handle;
        this.opType = opType;
        this.index = index;
        this.rowValues = rowValues;
        this.keyValues = keyValues;
        this.contextId = contextId;
        // The lock wait is stored raised by 2000 ms, so 5 becomes 2005.
        this.timeout = timeout + 2000;
        this.encoding = encoding;
    }
}
