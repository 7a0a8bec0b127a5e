/*
 * Cursor over a KeyedRowBuffer whose current row is the key at currentRow.offset. Every operation
 * casts statement to TableStatement and delegates to it, passing currentRow where the position
 * matters. Row position bytes are the current key, and writeRow and writeStream seek to a key with
 * mode 1. Row values come from fetchField, while isNull() examines the original record rather than
 * the key.
 */
package com.valsalia.sql;

import com.valsalia.rowset.RowWriter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RecordCursor extends AbstractResultSet {
    /**
     * Starts as null and must be assigned before any method that reads currentRow.keys or
     * currentRow.original, which would otherwise throw a NullPointerException.
     */
    protected transient KeyedRowBuffer currentRow = null;

    protected RecordCursor(TableStatement query, String flag) {
        super(query, flag);
    }

    protected RowGrid getRowGrid() {
        return currentRow;
    }

    protected int getRowIdSize() {
        // Reports -2 as the row id size, unlike the 4-byte default of AbstractRowSet.
        return -2;
    }

    public byte[] getRowBytes() {
        // Returns the array held in keys itself, not a copy, so changing it changes the buffer.
        return currentRow.keys[currentRow.offset];
    }

    public int getRowCount() throws SQLException {
        // The row count is whatever position the statement finds for the current key.
        return ((TableStatement) statement).indexOfKey(getRowBytes());
    }

    /**
     * reset moves the buffer to the first record and release moves it to the last, both through
     * the statement.
     */
    public void reset() throws SQLException {
        ((TableStatement) statement).rewindToFirst(currentRow);
    }

    public void release() throws SQLException {
        ((TableStatement) statement).rewindToLast(currentRow);
    }

    public boolean isNull(int ordinal) throws SQLException {
        return ((TableStatement) statement).moveCursor(currentRow, ordinal);
    }

    public boolean writeRow(byte[] bs) throws SQLException {
        return writeBytes(bs, 1);
    }

    public boolean writeStream(RowWriter bs) throws SQLException {
        // Seeks with the writer's content bytes and the same mode 1 as writeRow.
        return writeBytes(bs.getContent(), 1);
    }

    private boolean writeBytes(byte[] bs, int mode) throws SQLException {
        return ((TableStatement) statement).seekRecord(bs, currentRow, mode);
    }

    protected int readFields(int[] fieldIds, ResultSet stream) throws SQLException {
        return ((TableStatement) statement).insertRows(fieldIds, stream);
    }

    protected byte[] encodeRow(int[] fieldIds, Object[] s, Object[] values) throws SQLException {
        return ((TableStatement) statement).encodeRowValues(fieldIds, s, values);
    }

    protected byte[] applyUpdate(byte[] targetBytes, int[] fieldIds, Object[] fragments, Object[] values,
                                 int[] markers, boolean skipInExpression, int index) throws SQLException {
        return ((TableStatement) statement).buildRecordFor(currentRow, targetBytes, fieldIds, fragments, values, markers,
                skipInExpression, index);
    }

    public boolean isNull() throws SQLException {
        // Examines the original record at the current offset, not the key returned by getRowBytes.
        return ((TableStatement) statement).getKeyedTable().isEmptyRecord(currentRow.original[currentRow.offset]);
    }

    protected boolean matches(byte[] a, boolean m) throws SQLException {
        return ((TableStatement) statement).writeRecord(a, m);
    }

    public Object getValue(ColumnInfo column, int rowIdType, String datePattern) throws SQLException {
        // column must be an ExtendedCommand, or the cast throws ClassCastException.
        return ((TableStatement) statement).fetchField(currentRow, (ExtendedCommand) column, rowIdType, datePattern);
    }

    protected boolean insertRecord(Object v, byte[] fieldBytes) throws SQLException {
        return ((TableStatement) statement).tryLock(v, fieldBytes);
    }

    protected boolean updateRecord(Object value, byte[] binaryValue) throws SQLException {
        return ((TableStatement) statement).releaseRecord(value, binaryValue);
    }
}
