package com.valsalia.sql;

/**
 * One record lock as a table lists its locks (RowHandler.fillRows, which hands the locked resource
 * and the table too) and shows them, one row each (buildResultSet): the record's key and number,
 * and the table's lock state when listed. Written from RowHandler (in no file).
 */
class LockInfo {
    protected final byte[] rowKey;
    protected final int recordNumber;
    private final String status;

    protected LockInfo(Object resource, Object table, byte[] rowKey, int recordNumber, String status) {
        this.rowKey = rowKey;
        this.recordNumber = recordNumber;
        this.status = status;
    }

    /** The lock state of the table when the lock was listed, as the STATUS column shows it. */
    public String getStatus() {
        return status;
    }
}
