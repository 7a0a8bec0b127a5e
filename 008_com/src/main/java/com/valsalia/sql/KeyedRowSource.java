/*
 * Abstract table whose rows are addressed by key bytes rather than record positions; subclasses
 * supply encoding, range bounds, cursor filling and writes through the abstract hooks.
 * matchesFilter loads one key via fillCursor and reports whether any row came back, and
 * collectMatches pairs that test with a condition check over a result set. createRowSet turns base
 * positions into row bytes read with readRowBytes. A lazily created BinaryColumn serves as the I/O
 * lock and receives record value updates. Caching is off, and deletion checks by row number are
 * unsupported.
 */
package com.valsalia.sql;

import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.Column;
import com.valsalia.expression.Filter;
import java.sql.SQLException;

public abstract class KeyedRowSource extends AbstractTable {
    protected KeyedRowSource(String name, String path, int i, int i2, int i3, int i4) throws SQLException {
        super(name, path, i, i2, i3, i4);
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected final boolean matchesFilter(TableHandle handle, Object rowKey, ColumnSet columnSet, int count, ConnectionSettings connectionSettings) throws SQLException {
        try {
            // Reset the set to row 0, no rows and the count before filling. The filter passes only if
            // fillCursor leaves at least one row.
            columnSet.setCurrentRow(0);
            columnSet.setRowCount(0);
            columnSet.setValue(0, count);
            fillCursor(handle, ByteConverter.toBytes(rowKey), columnSet, count, connectionSettings);
            return columnSet.getRowCount() > 0;
        } catch (NullPointerException e) {
            // a released table leaves its internal state null
            throw SqlErrors.create("Maybe you are trying to access a closed table " + getStoreName(), 393216);
        }
    }

    protected abstract byte[] readRowBytes(TableHandle handle, Object keyBytes, long position) throws SQLException;

    protected abstract byte[] getLowerKeyBytes();

    protected abstract byte[] getUpperKeyBytes();

    protected abstract boolean isAboveRange(Object value);

    protected abstract boolean isBelowRange(Object value);

    protected abstract byte[] encodeRow(TableCursor tableCursor, byte[] rowData, Object key, Object[] values, Object[] oldValues, int[] columnIndexes, boolean flag, ConnectionSettings connectionSettings, String tableName) throws SQLException;

    protected abstract byte[] encodeRowArray(TableCursor tableCursor, Column[] columns, Object[] values, ResultHolder generatedKeys, ConnectionSettings connectionSettings, String tableName) throws SQLException;

    protected abstract void fillCursor(TableHandle handle, Object key, ColumnSet columnSet, int count, ConnectionSettings connectionSettings) throws SQLException;

    protected abstract boolean writeRow(TableCursor tableCursor, byte[] rowData, boolean flag, ConnectionSettings connectionSettings, String tableName) throws SQLException;

    /** Whether no lock is taken on the row of the key bytes (TableCursor.acquireLock asks). */
    protected abstract boolean isUnlockable(byte[] key);

    /** Whether the key is a deleted row's, whose fields read as null. */
    protected abstract boolean isDeletedKey(Object key) throws SQLException;

    /** The row bytes a cursor's null row holds. */
    protected abstract byte[] getNullRow() throws SQLException;

    /** The row bytes a cursor's default row holds. */
    protected abstract byte[] getEmptyRow() throws SQLException;

    @Override
    public boolean isDeleted(long rowNumber, ConnectionSettings connectionSettings) throws SQLException {
        throw new UnsupportedOperationException("Inner erro: Not supported for pararodx.");
    }

    @Override
    protected long writeRecord(ColumnSet columnSet) throws SQLException {
        // The record id is derived with keyToRowId from the key at the column set's current row.
        return keyToRowId(columnSet.getValue(columnSet.getCurrentRow()));
    }

    @Override
    protected RowSource getIoLock() {
        // Created on the first request and then reused.
        if (this.cachedCursor == null) {
            this.cachedCursor = new BinaryColumn(this);
        }
        return this.cachedCursor;
    }

    private BinaryColumn cachedCursor = null;

    @Override
    public Object collectMatches(ColumnSet columnSet, ResultRows resultRows, Filter condition, ConnectionSettings connectionSettings, String tableName) throws SQLException {
        // The capacity of 200 only sizes the list. Each row is loaded alone, with no handle and a
        // count of 1, before the condition is checked.
        ObjectArrayList matches = new ObjectArrayList(200);
        MutableInt position = new MutableInt();
        resultRows.seek(position);
        while (resultRows.advance(position)) {
            if (matchesFilter(null, resultRows.read(position), columnSet, 1, connectionSettings) && AbstractTable.checkCondition(condition, connectionSettings, tableName)) {
                matches.append(resultRows.read(position));
            }
        }
        return matches;
    }

    @Override
    protected void updateRecordValue(long rowId, Object value) {
        ((BinaryColumn) getIoLock()).setByKey(ByteConverter.fromLong(rowId), value);
    }

    @Override
    protected ResultRows createRowSet(TableHandle handle, FilterCondition filterCondition, Object value, String tableName, ConnectionSettings connectionSettings) throws SQLException {
        ResultRows rowSet = super.createRowSet(handle, filterCondition, value, tableName, connectionSettings);
        // A non-empty base set holds positions, and each is replaced by row bytes read from the
        // lower key at that position, then wrapped in a FilteredResult named by the table; an
        // empty set is returned unchanged.
        if (rowSet.getSize() > 0L) {
            ObjectArrayList rows = new ObjectArrayList((int) rowSet.getSize());
            MutableInt position = new MutableInt();
            rowSet.seek(position);
            while (rowSet.advance(position)) {
                rows.append(readRowBytes(handle, getLowerKeyBytes(), rowSet.readPosition(position)));
            }
            rowSet = new FilteredResult(tableName, rows, filterCondition.marker);
        }
        return rowSet;
    }

    @Override
    protected void bulkInsert(RowWriter rowWriter, ArchiveNode archiveNode, CachedTable cachedTable, int i, ConnectionSettings connectionSettings) throws SQLException {
        // Delegates to CursorOps with the I/O lock, the archive node's text, and the cached
        // table's block and row counts.
        CursorOps.bulkInsert(getIoLock(), this, archiveNode.toString(), rowWriter, cachedTable, cachedTable.getBlockCount(), cachedTable.getRowCount(), connectionSettings);
    }
}
