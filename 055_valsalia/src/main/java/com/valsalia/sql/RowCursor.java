/*
 * Result-set cursor that forwards positioning, key lookup, record encoding and value reads to its
 * source, casting it to TableCursor on every call and passing the row buffer where the source
 * takes it. The current key is the entry of row.backupValues at index row.count, which saveState,
 * available, isBeforeFirst and isAfterLast all use. Because saveState and isBeforeFirst
 * dereference row, row must be set before they are called.
 */
package com.valsalia.sql;

import com.valsalia.bytes.TextSource;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RowCursor extends AbstractResultSetImpl {
    protected transient BinaryRowBuffer2 row = null;

    protected RowCursor(TableCursor source, String encodings) {
        super(source, encodings);
    }

    protected GridBuffer getRowDescriptor() {
        return this.row;
    }

    protected int getPageSize() {
        // Returns the fixed value -2 rather than a page size taken from the source.
        return -2;
    }

    public byte[] saveState() {
        return this.row.backupValues[this.row.count];
    }

    public int available() throws SQLException {
        return ((TableCursor) this.source).findKeyPosition(saveState());
    }

    public void open() throws SQLException {
        ((TableCursor) this.source).resetToFirstKey(this.row);
    }

    public void close() throws SQLException {
        ((TableCursor) this.source).resetToLastKey(this.row);
    }

    public boolean seek(int pos) throws SQLException {
        return ((TableCursor) this.source).seekKey(this.row, pos);
    }

    public boolean restoreState(byte[] checkpoint) throws SQLException {
        // restoreState and loadFrom both go through matchBytesAt with direction 1; loadFrom first
        // reads the whole text into bytes.
        return matchBytesAt(checkpoint, 1);
    }

    public boolean loadFrom(TextSource text) throws SQLException {
        return matchBytesAt(text.readAll(), 1);
    }

    private boolean matchBytesAt(byte[] checkpoint, int direction) throws SQLException {
        return ((TableCursor) this.source).seekKeyIn(checkpoint, this.row, direction);
    }

    protected int fetchRow(int[] fields, ResultSet rs) throws SQLException {
        return ((TableCursor) this.source).loadFromResultSet(fields, rs);
    }

    protected byte[] encodeRow(int[] fields, Object[] types, Object[] values) throws SQLException {
        return ((TableCursor) this.source).buildRecord(fields, types, values);
    }

    protected byte[] encodeWithNulls(byte[] base, int[] fields, Object[] types, Object[] values, int[] extra, boolean nullable, int additional) throws SQLException {
        return ((TableCursor) this.source).updateRecord(this.row, base, fields, types, values, extra, nullable, additional);
    }

    public boolean isBeforeFirst() throws SQLException {
        return ((TableCursor) this.source).getBackend().isNullKey(this.row.backupValues[this.row.count]);
    }

    protected boolean processBuffer(byte[] buffer, boolean hasRemaining) throws SQLException {
        return ((TableCursor) this.source).checkRecord(buffer, hasRemaining);
    }

    public Object readValue(Row column, int index, String encoding) throws SQLException {
        return ((TableCursor) this.source).getFieldValue(this.row, (TypedColumn) column, index, encoding);
    }

    public boolean isAfterLast() throws SQLException {
        // Returns what the source's removeKey reports for the current key, so calling this also
        // calls removeKey on that key.
        return ((TableCursor) this.source).removeKey(saveState());
    }

    protected boolean updateBinary(Object column, byte[] value) throws SQLException {
        return ((TableCursor) this.source).insertKey(column, value);
    }

    protected boolean updateBinaryAt(Object value, byte[] column) throws SQLException {
        return ((TableCursor) this.source).replaceKey(value, column);
    }
}
