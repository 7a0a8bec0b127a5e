package com.valsalia.sql;

/**
 * One record of a table held for expression evaluation (missing from the first commit, written
 * from TextTableHandle and TextIndex): index keys, index filters and default expressions are bound to it
 * and read their columns from buffer, the record last put there by resetRecord. It is the table's
 * record cursor, TableCursor, over a buffer of its own (a record set's duplicate-key check takes it
 * as that cursor).
 */
public class RecordCache extends TableCursor {
    public byte[] buffer;

    public RecordCache(AbstractTable table) {
        super(table);
        this.buffer = new byte[table.getRecordLength()];
    }

    /** Holds the record recordNumber, read from record at offset. */
    public void resetRecord(int recordNumber, byte[] record, int offset) {
        System.arraycopy(record, offset, buffer, 0, buffer.length);
        setPosition(recordNumber, buffer, 0);
    }
}
