package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.sql.common.ObjectName;

import java.sql.SQLException;

/**
 * The row set BaseConnection.createRecordSet gives under isolation 2 (READ COMMITTED), over a
 * table that keys its rows by bytes: the steps RowFilterScan (isolation 4 and 8) lays its row
 * filter over. Here each step gives the table's rows as they are.
 */
public class PagedRecordSet extends TableResultSet {

    public PagedRecordSet(TableHandle h, String name, ObjectName table, int fetchSize, ConnectionInfo info) {
        super(h, name, table, fetchSize, info);
    }

    /** Whether the rows read now are the table's own, nothing laid over them. */
    protected boolean isExhausted() {
        return true;
    }

    /** The keys of the rows that meet def, as the table selected them. */
    protected ColumnValue filterBatch(ColumnValue keys, CursorBuffer buffer, ColumnDef def, int offset,
            String charset) throws SQLException {
        return keys;
    }

    /** The buffer's rows, as the table read them. */
    protected void removeFilteredKeys(CursorBuffer buffer) throws SQLException {
    }

    /** The row under key k, value as the table read it. */
    public byte[] resolveValue(byte[] k, byte[] value) throws SQLException {
        return value;
    }

    /** Puts record's data in the buffer as its one row, so a condition reads it. */
    protected void loadRecord(CursorBuffer buffer, FilterRecord record) {
        buffer.rows[0] = record.key;
        buffer.setValue(0, record.value);
        buffer.count = 1;
    }
}
