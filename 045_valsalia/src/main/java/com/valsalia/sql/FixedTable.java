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

    public RowSetResult query(Cursor cursor, ColumnSpec spec, int mode) throws SQLException {
        return readRow(cursor, spec, mode).toResult(spec.resultColumn);
    }

    public RowSetResult openCursor(Cursor cursor, Object[] values, int[] indexes, int mode) throws SQLException {
        return mergeRows(cursor, values, indexes, mode);
    }

    /** Reads the first rows of the table into the cursor. */
    public void openCursor(Cursor cursor) throws SQLException {
        scrollTo(offsetKey(0L, 1L), (RowBuffer) cursor, cursor.capacity);
    }

    /** Reads the row at position into the cursor; false where there is none. */
    public boolean seek(Cursor cursor, long position) throws SQLException {
        return scrollTo(position, (RowBuffer) cursor, 1);
    }

    /** Makes the row rowId the cursor's current row; false where there is none. */
    public boolean find(long rowId, Cursor cursor, int mode) throws SQLException {
        return seek(cursor, rowId);
    }

    /** Inserts the current row of resultSet, its columns in the order of fields; the rows inserted. */
    public int readRow(ColumnRef[] fields, java.sql.ResultSet resultSet) throws SQLException {
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = resultSet.getObject(i + 1);
        }
        return executeInsert(0L, null, fields, values, null, false) > 0 ? 1 : 0;
    }

    /** A query by field values needs the statement engine, which is not in this release. */
    public long executeQuery(ColumnRef[] fields, Object[] values, QueryContext parent) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("Queries are not supported in this release");
    }

    /** Inserts a row of values into columns; its row id. */
    public long executeInsert(long key, Object source, Object[] columns, Object[] values, int[] types, boolean force) throws SQLException {
        ColumnRef[] refs = new ColumnRef[columns.length];
        System.arraycopy(columns, 0, refs, 0, columns.length);
        return getTableMeta().insertRow(this, key, refs, values, null, context, encoding);
    }

    /** The value of field in the cursor's current row (text as a String). */
    public Object getValue(Cursor cursor, FieldReference field, int rowCount, String format) throws SQLException {
        AbstractTable table = getTableMeta();
        Object raw = cursor instanceof RowBuffer ? ((RowBuffer) cursor).get(cursor.position) : cursor.getCurrentValue();
        int type = field.column.getSqlType();
        Object value = table.decodeValue(raw, new ColumnProxy(table, null, type, field.column), type, encoding);
        return value instanceof char[] ? new String((char[]) value) : value;
    }
}
