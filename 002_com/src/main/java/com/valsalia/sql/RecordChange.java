/*
 * Records a pending change to one row of a BaseRecordSet's table, holding the row values and the
 * key values as two byte arrays. commit and rollback pass it to the table's commitChange and
 * rollbackChange. release frees the lock at index once, then nulls the handle so later calls do
 * nothing. The stored timeout is the given one plus 2000.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ResourceHandle;

import java.sql.SQLException;

public class RecordChange extends BinaryPair {


    /**
     * 所打开的数据源
     */
    public BaseRecordSet owner;

    public int index;

    public void rollback(boolean release) throws SQLException {
        owner.getTable().rollbackChange(this, release);
    }

    public void commit() throws SQLException {
        owner.getTable().commitChange(this);
    }

    public void release() throws SQLException {
        if (handle != null) {
            owner.getTable().releaseLock(index, handle);
            handle = null;
        }
    }


    public RecordChange(BaseRecordSet owner, ResourceHandle handle, int opType, int index, byte[] rowValues,
                        byte[] keyValues, int contextId, int timeout, String encoding) {
        this.owner = owner;
        this.handle = handle;
        this.opType = opType;
        this.index = index;
        this.firstBytes = rowValues;
        this.secondBytes = keyValues;
        this.contextId = contextId;
        this.timeout = timeout + 2000;
        this.encoding = encoding;
    }

}
