package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.HashTable;
import com.valsalia.sql.common.ObjectName;

import java.sql.SQLException;

/**
 * The table result set BaseConnection.createTableResultSet gives under isolation 2 (READ
 * COMMITTED), whose changes ExcelTable defers to the commit (ChangeTracker): it keeps them by record
 * number meanwhile. The reading steps FilteringResult (isolation 4 and 8) lays its scan session
 * over give the table's rows as they are here.
 */
public class PagedTableResultSet extends TableResultSet implements ChangeTracker, PageRowSet {
    /**
     * The changes not yet committed, by record number: an IndexKey each, its keys the row's values
     * before the first change (null for a new row), its values after the last (null once deleted).
     */
    private final HashTable changes = new HashTable();
    /** The record number the next new row is kept under until it is committed: 0, -1, -2 ... */
    private int nextRowId = 0;

    public PagedTableResultSet(TableHandle h, String name, ObjectName table, int fetchSize, ConnectionInfo info) {
        super(h, name, table, fetchSize, info);
    }

    /** Whether the rows read now are the table's own, nothing laid over them. */
    protected boolean isReady() {
        return true;
    }

    /** The ids of the rows that meet columnDef, as the table selected them. */
    protected ColumnValue fetchRows(ColumnValue value, FetchState state, ColumnDef columnDef, int startRow,
            String charset) throws SQLException {
        return value;
    }

    /** The fetched rows, as the table read them. */
    protected void removeHidden(FetchState state) throws SQLException {
    }

    /** Row rowId's values, keys as the table read them. */
    public Object[] getRowValues(int rowId, Object[] keys) throws SQLException {
        return keys;
    }

    /** Puts key's values in the state as its one row, so a condition reads them. */
    protected void loadKey(FetchState state, IndexKey key) {
        state.setRow(0, key.keys);
        state.rowIds[0] = key.kind;
        state.count = 1;
    }

    public synchronized void logChange(int kind, IndexKey change) throws SQLException {
        IndexKey first = (IndexKey) changes.get(change.kind);
        Object[] before = first != null ? first.keys : change.keys;
        changes.put(change.kind, new IndexKey(change.kind, before, kind == 65 ? null : change.values));
    }

    /** A number no stored record has, as a new row is kept under until it is committed. */
    public synchronized int allocateRowId() throws SQLException {
        return nextRowId--;
    }

    public synchronized void rollbackChange(PageRequest request) throws SQLException {
        changes.remove(request.index);
    }

    /** The record's values with this result set's pending change, stored those of a row it didn't change. */
    public synchronized Object[] buildRecordValues(int recordNumber, Object[] stored) throws SQLException {
        IndexKey change = (IndexKey) changes.get(recordNumber);
        return change == null ? stored : change.values;
    }

    /** The new row kept under recordNumber is the table's record request.index now. */
    public synchronized void addPageRequest(int recordNumber, PageRequest request) throws SQLException {
        changes.remove(recordNumber);
    }
}
