package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.util.LobAccess;

import java.sql.SQLException;

/**
 * The updatable row set of a record-number table, written from its caller (the text table
 * Table) and its counterpart RecordCursor, which does the same over a bookmark table: it stands
 * on a record buffer and reaches the table through its ResultCursor. A row's bookmark is its
 * record number as four bytes.
 */
public abstract class RecordNumberRowSet extends BaseRow {
    /** The records the set stands on. */
    protected transient ByteColumnBuffer cursor = null;

    /** The columns, described on first use; one slot for each column. */
    protected ColumnInfo2[] indexRows = null;

    protected RecordNumberRowSet(ResultCursor owner, String name) {
        super(owner, name);
    }

    private ResultCursor rows() {
        return (ResultCursor) table;
    }

    protected BaseBuffer getRecord() {
        return cursor;
    }

    /** Whether the table has any rows to give; subclasses say. */
    protected boolean hasRows() throws SQLException {
        return true;
    }

    protected ColumnMeta2 getColumn(int index) {
        if (indexRows == null || index < 0 || index >= indexRows.length) {
            return super.getColumn(index);
        }
        if (indexRows[index] == null) {
            indexRows[index] = (ColumnInfo2) super.getColumn(index);
        }
        return indexRows[index];
    }

    public byte[] getBookmark() throws SQLException {
        return ByteUtil.toBytes(getRowCount());
    }

    /** The current record number; 0 before the first. */
    public int getRowCount() throws SQLException {
        return rows().getRowNumber(cursor);
    }

    public void moveToStart() throws SQLException {
        rows().resetRow(cursor);
    }

    public void moveToEnd() throws SQLException {
        rows().moveAfterEnd(cursor);
    }

    public boolean moveToRow(int delta) throws SQLException {
        return rows().moveRow(cursor, delta);
    }

    public boolean seekBookmark(byte[] key) throws SQLException {
        return rows().moveToRow(ByteUtil.toInt(key), cursor, 1);
    }

    public boolean seekTo(LobAccess ref) throws SQLException {
        return seekBookmark(ref.getBytes());
    }

    public Object getValue(ColumnMeta2 info, int columnIndex, String tzId) throws SQLException {
        return rows().getCellValue(cursor, (ColumnInfo2) info, columnIndex, tzId);
    }

    public boolean isLocked() throws SQLException {
        return rows().hasRow(getRowCount());
    }

    protected byte[] buildRow(int[] fields, Object[] values, Object[] validations) throws SQLException {
        return ByteUtil.toBytes(rows().addRow(fields, values, validations));
    }

    protected byte[] updateRowAt(byte[] key, int[] fields, Object[] values, Object[] validations, int[] types,
            boolean checking, int visibility) throws SQLException {
        return rows().updateRow(cursor, ByteUtil.toInt(key), fields, values, validations, types, checking, visibility)
                ? key : null;
    }

    protected boolean checkKey(byte[] key, boolean live) throws SQLException {
        return rows().markRow(ByteUtil.toInt(key), live);
    }

    protected boolean insertNew(Object owner, byte[] key) throws SQLException {
        return rows().setCell(owner, ByteUtil.toInt(key));
    }

    protected boolean updateWith(Object owner, byte[] key) throws SQLException {
        return rows().containsValue(owner, ByteUtil.toInt(key));
    }
}
