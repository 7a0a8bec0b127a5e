package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.valsalia.c.SqlUtil;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.expr.Operand;

import java.sql.SQLException;

/**
 * A handle that reads its table's rows as they are stored (the connection's handle where its
 * transaction keeps no cached changes), and the base of the cached row set: it scrolls through
 * the rows by the table's row ids, selects the rows an index condition meets, and keeps the rows
 * written through it in a RowSetWriter.
 */
public class FixedTable extends DbConnection {
    private RowSetWriter writer;

    public FixedTable(TransactionState transaction, String name, Operand table, int fetchSize,
            ConnectionConfig context) {
        super(transaction, name, table, fetchSize, context);
    }

    /** The rows this handle has written and not flushed. */
    protected RowSetWriter getWriter() throws SQLException {
        if (writer == null) {
            writer = new RowSetWriter(this);
        }
        return writer;
    }

    /** Drops a written row. */
    protected void removeValue(Object key) {
        if (writer != null) {
            writer.delete(key, null, 0, encoding);
        }
    }

    /** Forgets the rows written through this handle. */
    public void reset() {
        writer = null;
    }

    /** The number of the table's rows, as countRows gives it. */
    public long getRowCount(boolean inclDelete) throws SQLException {
        return countRows(inclDelete);
    }

    /** The id of the row offset rows after key (before it for a negative offset). */
    protected long offsetKey(long key, long offset) throws SQLException {
        return getTableMeta().getNextRowId(this, key, offset);
    }

    /** The key past the table's last row, which offsetKey gives when the rows run out. */
    protected long getEmptyKey() throws SQLException {
        return getTableMeta().getMaxRowId(0);
    }

    /** The key a scroll to the end goes to. */
    protected long getLastKey() throws SQLException {
        return getEmptyKey();
    }

    /** Leaves the cursor after the last row, with no rows. */
    protected void moveCursorToEnd(RowBuffer cursor) throws SQLException {
        cursor.rowKeys[0] = getEmptyKey();
        cursor.position = 0;
        cursor.count = 0;
    }

    /** Reads up to nRows rows from rowId into the cursor; false where none is left. */
    protected boolean scrollTo(long rowId, RowBuffer cursor, int nRows) throws SQLException {
        cursor.position = 0;
        cursor.count = 0;
        getTableMeta().readRow(this, rowId, cursor, nRows, context);
        return cursor.count > 0;
    }

    /** The rows that meet an index condition, read one by one through the cursor. */
    protected RowSelection readRow(Cursor cursor, ColumnSpec keyIndex, int mode) throws SQLException {
        LongList rows = new LongList();
        long end = getEmptyKey();
        for (long key = offsetKey(0L, 1L); key > 0 && key != end; key = offsetKey(key, 1L)) {
            if (scrollTo(key, (RowBuffer) cursor, 1) && SqlUtil.isTrue(keyIndex, mode, encoding)) {
                rows.add(key);
            }
        }
        return new FilteredSelection(null, rows, null);
    }

    /** The rows that meet all the index conditions keyIndexes[indexes[i]]. */
    protected RowSetResult mergeRows(Cursor cursor, Object[] keyIndexes, int[] indexes, int mode) throws SQLException {
        ColumnSpec first = (ColumnSpec) keyIndexes[indexes[0]];
        RowSelection result = readRow(cursor, first, mode);
        for (int i = 1; i < indexes.length && result.size() != 0; i++) {
            result = SelectionBuilder.combine(null, first.keyColumn, result, readRow(cursor, (ColumnSpec) keyIndexes[indexes[i]], mode));
        }
        return result.toResult(first.resultColumn);
    }
}
