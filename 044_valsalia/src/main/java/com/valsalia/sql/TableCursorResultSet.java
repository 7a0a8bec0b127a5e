/*
 * A result set that delegates its positioning, row access and edits to a TableCursor statement,
 * keeping its loaded rows in the ByteBlock cursor. The row identity it exposes is the current row
 * number from getCurrentRow. getRowBytes encodes that number as int bytes, and writeRow,
 * applyUpdate, matches, insertRecord and updateRecord decode it again. Moves pass cursor to the
 * TableCursor, while reads and edits of field data pass rawData. cursor stays null until
 * initCursor runs.
 */
package com.valsalia.sql;

import com.valsalia.expr.ResultBuilder;
import com.valsalia.global.ByteUtil;
import com.valsalia.rowset.RowWriter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TableCursorResultSet extends AbstractResultSet {
    protected transient ByteBlock cursor = null;
    protected byte[] rawData;

    protected TableCursorResultSet(TableCursor tableCursor, String name) {
        super(tableCursor, name);
    }
    protected RowGrid getRowGrid() {
        return cursor;
    }

    protected void initCursor(int count, int columns, int pageSize) {
        // A RecordStore statement gets an IntArrayBuffer, the type RecordStore casts its blocks
        // to; any other statement gets a PositionedRecord.
        if (statement instanceof RecordStore) {
            cursor = new IntArrayBuffer(count, columns, pageSize);
        } else {
            cursor = new PositionedRecord(count, columns, pageSize);
        }
    }
    /**
     * The field written is the current row number, not row data.
     */
    protected void writeTo(ResultBuilder builder, byte[] bytes, int index) throws SQLException {
        builder.writeField(getRowCount(), bytes, index);
    }
    public byte[] getRowBytes() throws SQLException {
        return ByteUtil.toBytes(getRowCount());
    }
    public int getRowCount() throws SQLException {
        return ((TableCursor) statement).getCurrentRow(cursor);
    }
    public void reset() {
        ((TableCursor) statement).resetRow(cursor);
    }
    public void release() throws SQLException {
        ((TableCursor) statement).moveAfterLast(cursor);
    }
    /**
     * Delegates to moveRelative, so i is a step count and the result tells whether the cursor
     * landed on a row.
     */
    public boolean isNull(int i) throws SQLException {
        return ((TableCursor) statement).moveRelative(cursor, i);
    }
    /**
     * bytes hold a row number in the form getRowBytes produces; the cursor moves there and loads
     * one row.
     */
    public boolean writeRow(byte[] bytes) throws SQLException {
        return moveTo(ByteUtil.toInt(bytes), 1);
    }
    public boolean writeStream(RowWriter writer) throws SQLException {
        // writer.getLength() is used as the target row number.
        return moveTo(writer.getLength(), 1);
    }
    protected boolean moveTo(int row, int patternPos) throws SQLException {
        return ((TableCursor) statement).moveToRowPosition(row, cursor, patternPos);
    }
    protected byte[] applyUpdate(byte[] bytes, int[] indexes, Object[] values, Object[] values2, int[] indexes2, boolean flag, int count) throws SQLException {
        // Returns bytes unchanged when the query at that row succeeds, otherwise null.
        return fetchAt(ByteUtil.toInt(bytes), indexes, values, values2, indexes2, flag, count) ? bytes : null;
    }
    protected boolean evaluate(int[] indexes, Object[] values, Object[] values2, int[] indexes2, boolean flag, int count) throws SQLException {
        return fetchAt(getRowCount(), indexes, values, values2, indexes2, flag, count);
    }
    private boolean fetchAt(int row, int[] indexes, Object[] values, Object[] values2, int[] indexes2, boolean flag, int count) throws SQLException {
        return ((TableCursor) statement).queryRows(cursor, row, indexes, values, values2, indexes2, flag, count);
    }
    protected int readFields(int[] indexes, ResultSet set) throws SQLException {
        return ((TableCursor) statement).loadRows(rawData, indexes, set);
    }
    protected byte[] encodeRow(int[] indexes, Object[] values, Object[] values2) throws SQLException {
        // values2 is not passed on; only rawData, indexes and values reach buildRow.
        return ((TableCursor) statement).buildRow(rawData, indexes, values);
    }
    protected void process(int[] indexes, Object[] values, Object[] values2) throws SQLException {
        ((TableCursor) statement).updateRow(rawData, indexes, values, values2);
    }
    protected boolean matches(byte[] bytes, boolean flag) throws SQLException {
        return seekIndex(ByteUtil.toInt(bytes), flag);
    }
    protected boolean matchesRow(boolean flag) throws SQLException {
        return seekIndex(getRowCount(), flag);
    }
    private boolean seekIndex(int i, boolean flag) throws SQLException {
        return ((TableCursor) statement).seekRow(i, flag);
    }
    public Object getValue(ColumnInfo column, int i, String s) throws SQLException {
        return ((TableCursor) statement).getFieldValue(cursor, (ExtendedCommand) column, i, s);
    }
    public boolean wasNull() throws SQLException {
        // Reports whatever moveToRow returns for the current row number.
        return ((TableCursor) statement).moveToRow(getRowCount());
    }
    protected boolean insertRecord(Object value, byte[] bytes) throws SQLException {
        // bytes carry the number of the row the value applies to.
        return ((TableCursor) statement).setColumnValue(value, ByteUtil.toInt(bytes));
    }
    protected boolean updateRecord(Object value, byte[] bytes) throws SQLException {
        return ((TableCursor) statement).updateColumnValue(value, ByteUtil.toInt(bytes));
    }
}
