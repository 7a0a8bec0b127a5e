package com.valsalia.sql;

import java.sql.SQLException;

/**
 * One record of a table held for expression evaluation (missing from the first commit, written
 * from TextTable2 and TextIndex): index keys, index filters and default expressions are bound to it
 * and read their columns from buffer, the record last put there by resetRecord.
 */
public class RecordCache implements RowAccessor {
    protected final AbstractTable table;
    public byte[] buffer;
    protected int recordNumber;

    public RecordCache(AbstractTable table) {
        this.table = table;
        this.buffer = new byte[table.getRecordLength()];
    }

    /** Holds the record recordNumber, read from record at offset. */
    public void resetRecord(int recordNumber, byte[] record, int offset) {
        this.recordNumber = recordNumber;
        System.arraycopy(record, offset, buffer, 0, buffer.length);
    }

    public Object getValue(ColumnInfo column, int n, String encoding) throws SQLException {
        return table.decodeValue(buffer, 0, column, n, encoding);
    }

    public boolean isOnInsertRow() {
        return false;
    }

    public boolean isBeforeFirst() {
        return recordNumber <= 0;
    }

    public int getRowCount() {
        return table.getRowCount();
    }
}
