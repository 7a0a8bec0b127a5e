package com.valsalia.sql;

import com.valsalia.store.RecordLocator;

import java.sql.SQLException;

/**
 * A statement's cursor over the rows of one table: it reads rows through its handle on the
 * shared table into a row buffer (rowIndex), and gives the table's columns and their values in
 * the current row. records holds the column definitions, made on first use.
 */
public abstract class BaseStatement extends ColumnResolver {
    protected CursorResultSet cursor;
    protected Column[] records;
    protected RowBuffer2 rowIndex;
    private boolean started;

    protected BaseStatement(CursorResultSet cursor, String alias) {
        super(cursor.name == null ? alias : cursor.name.getTable());
        setAlias(alias);
        this.cursor = cursor;
        this.handle = cursor;
    }

    protected AbstractTable2 getTableOf() throws SQLException {
        return cursor.getCursor();
    }

    protected int getColumnCount() throws SQLException {
        return records.length;
    }

    protected Column getColumn(int index) {
        if (records[index] == null) {
            try {
                records[index] = getTableOf().getColumnDef(this, index, getAlias());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return records[index];
    }

    protected Column findColumn(String columnName) throws SQLException {
        int index = getTableOf().getIndexOf(this, columnName);
        if (index < 0 || index >= records.length) {
            return null;
        }
        if (records[index] == null) {
            records[index] = getTableOf().getColumnDef(this, index, getAlias());
        }
        return records[index];
    }

    public Object getFieldValue(Column column, int position, String identifier) throws SQLException {
        if (!started || rowIndex.count == 0) {
            return null;
        }
        return cursor.getCellValue(rowIndex, column, position, identifier);
    }

    /** Moves to the next row; false past the last. */
    public boolean hasNextRow() throws SQLException {
        if (!started) {
            cursor.resetToStart(rowIndex);
            started = true;
        }
        boolean found = cursor.seek(rowIndex, 1);
        if (found) {
            rowIndex.count = Math.max(rowIndex.count, rowIndex.rowCount);
            rowIndex.keys[rowIndex.position] = rowIndex.rowIds[rowIndex.position];
        } else {
            rowIndex.count = 0;
        }
        return found;
    }

    public boolean isRowValid() throws SQLException {
        return started && rowIndex.count > 0 && !getTableOf().isDeleted(rowIndex.keys[rowIndex.position]);
    }

    public int getRowCount() throws SQLException {
        return getTableOf().seekRecord(false, 0);
    }

    public int readLength(boolean packageInside) throws SQLException {
        return getRowCount();
    }

    /** The current position: the row id of the current row, or of the start before any move. */
    public byte[] saveState() throws SQLException {
        if (!started || rowIndex.count == 0) {
            return cursor.getFirstKey();
        }
        return rowIndex.keys[rowIndex.position];
    }

    /** Goes back to a saved position; false when that row can't be read. */
    public boolean restoreState(byte[] state) throws SQLException {
        started = true;
        rowIndex.position = 0;
        rowIndex.count = 0;
        if (cursor.seekBytes(state, rowIndex, 1)) {
            rowIndex.count = rowIndex.rowCount;
            rowIndex.keys[0] = state;
            return true;
        }
        rowIndex.keys[0] = state;
        return false;
    }

    /** A table cursor has no other locators than its saved positions. */
    public boolean locate(RecordLocator locator) throws SQLException {
        return false;
    }

    /** Ends the statement's pass over the rows: the next move starts again from the first row. */
    public void finish() throws SQLException {
        started = false;
    }

    /** Closes the cursor and gives the table back. */
    protected void closeResult(int mode) throws SQLException {
        closeCursor(mode);
    }

    protected void closeCursor(int callPoint) throws SQLException {
        CursorResultSet c = cursor;
        if (c != null && !c.isHeld()) {
            try {
                if (rowIndex != null && !c.isReleased()) {
                    c.setCallback(rowIndex);
                }
            } finally {
                rowIndex = null;
                c.close();
            }
        }
    }
}
