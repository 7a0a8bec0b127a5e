package com.valsalia.sql;

/**
 * Records a locked record's lock owner, table, key and record number so restore can hand the owner
 * and key back to the table.
 */
public class RecordRef implements com.dorlafen.sql.LockEntry {

    Object key;
    long recordNumber;
    AbstractTable table;
    Object value;

    protected RecordRef(com.dorlafen.concurrent.LockHandle key, AbstractTable table, Object value, long recordNumber) {
        this.key = key.getOwner();
        this.table = table;
        this.value = value;
        this.recordNumber = recordNumber;
    }

    /**
     * Gives text like "RECORD 7" followed by the table's status text.
     */
    public String toString() {
        return describeRecord() + " " + getTableName();
    }

    public String describeRecord() {
        return "RECORD " + recordNumber;
    }

    public String getTableName() {
        return table.getStatusText();
    }

    public void restore() {
        table.tryLock(key, value);
    }
}
