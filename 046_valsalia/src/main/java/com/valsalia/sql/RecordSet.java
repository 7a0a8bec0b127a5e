package com.valsalia.sql;

import com.valsalia.datetime.Bookmark;
import com.valsalia.sql.common.TableSpec;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A cursor over the rows of an opened table, for the session it was opened for. Rows are numbered
 * from 1; 0 is before the first and the row count + 1 after the last.
 */
public abstract class RecordSet extends TableSpec implements CursorContext, TableAccess {
    private ValueSource rowIdField;

    protected RecordSet(Object owner) {
        super(owner);
    }

    protected abstract ValueSource getFieldAt(int column);

    protected abstract ValueSource findField(String name) throws SQLException;

    protected abstract int getFieldCount() throws SQLException;

    public abstract int getCurrentRowCount();

    /** The row count, waiting for a table still being read when ensureLoadedMax is set. */
    public abstract int getRowCount(boolean ensureLoadedMax) throws SQLException;

    public abstract void moveAfterLast() throws SQLException;

    public abstract void beforeFirst() throws SQLException;

    public abstract byte[] getRowBytes() throws SQLException;

    public abstract int getRow() throws SQLException;

    public abstract boolean moveToBytes(byte[] bookmark) throws SQLException;

    public abstract boolean moveToBookmark(Bookmark bookmark) throws SQLException;

    public abstract boolean moveRelative(int relative) throws SQLException;

    protected abstract void releaseTable(int openOptions) throws SQLException;

    /** The _rowid_ pseudo column: the current row's number. */
    protected ValueSource getRowIdField() {
        if (rowIdField == null) {
            rowIdField = new ValueSource() {
                public String getName() {
                    return "_rowid_";
                }

                public Object getValue() throws SQLException {
                    return Integer.valueOf(getRow());
                }
            };
            rowIdField.setSqlType(Types.INTEGER);
            rowIdField.setPrecision(10);
            rowIdField.setLength(4);
        }
        return rowIdField;
    }

}
