package com.valsalia.sql;

import com.valsalia.concurrent.ResourceHandle;

import java.sql.SQLException;

/**
 * A row fetch waiting on a CachingResultSet's cursor. Complete, cancel and release all go through
 * that cursor.
 */
public class PendingFetch extends BaseRowStatement {

    /**
     * 所打开的数据源
     */
    public CachingResultSet owner;

    public int index;

    public void complete(boolean release) throws SQLException {
        owner.getCursor().complete(this, release);
    }

    public void cancel() throws SQLException {
        owner.getCursor().cancel(this);
    }

    /**
     * Release runs only once. The handle is cleared afterwards, so later calls do nothing.
     */
    public void release() throws SQLException {
        if (handle != null) {
            owner.getCursor().release(index, handle);
            handle = null;
        }
    }

    public PendingFetch(CachingResultSet owner, ResourceHandle handle, int position, int index, Object[] rowValues,
                        Object[] keyValues, int rowCount, int priority, String name) {
        this.owner = owner;
        this.handle = handle;
        this.position = position;
        this.index = index;
        this.rowValues = rowValues;
        this.keyValues = keyValues;
        this.rowCount = rowCount;
        // Priority is stored raised by 2000, so 5 becomes 2005.
        this.priority = priority + 2000;
        this.name = name;
    }
}
