package com.dorlafen.sql;

import com.dorlafen.global.ColumnLookup;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectList;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A result set over rows held in a list, each an Object[] in column order. cursor is the 0-based
 * position in the list (-1 before the first row, the list size after the last); rowIndex is
 * Integer.MIN_VALUE while on the insert row.
 */
public abstract class ListResultSet extends BaseResultSet {
    protected ObjectList rows;
    protected SqlColumn[] metaColumns;
    protected ColumnLookup lookup;
    protected Object[] currentValues;
    protected Object[] insertValues;
    protected boolean[] changed;
    protected boolean dirty;
    protected int rowIndex = -1;
    protected int cursor = -1;
    protected int markedRow = -1;
    protected int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
    private int concurrency = ResultSet.CONCUR_READ_ONLY;

    protected abstract SqlColumn[] asColumns(Object[] columns);

    protected abstract int getRowTotal();

    protected abstract boolean moveRelative(int movement) throws SQLException;

    public abstract int getRowCount(boolean resetCursor) throws SQLException;

    /** Takes the columns and rows and stands before the first row, read only. */
    protected void initialize(SqlColumn[] columns, ObjectList rows) {
        this.columns = columns;
        this.metaColumns = columns;
        this.columnCount = columns.length;
        this.rows = rows;
        this.rowValues = new Object[columns.length];
        this.lookup = SqlColumn.buildLookup(columns);
        this.columnLookup = lookup;
        this.fetchSize = 1000;
        this.concurrency = ResultSet.CONCUR_READ_ONLY;
        beforeFirstRow();
    }

    public int getConcurrency() {
        return concurrency;
    }

    protected void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    protected void setType(int type) {
        this.resultSetType = type;
        setResultType(type);
    }

    protected void checkOpen() throws SQLException {
        if (closed || rows == null) {
            throw ErrorUtil.create("Failed to access a closed resultSet.", 147456);
        }
    }

    protected void beforeFirstRow() {
        cursor = -1;
        rowIndex = -1;
        currentValues = null;
        currentRow = null;
        cursorIndex = -1;
    }

    protected void afterLastRow() {
        cursor = rows == null ? 0 : rows.size();
        rowIndex = cursor;
        currentValues = null;
        currentRow = null;
        cursorIndex = cursor;
    }

    /** Drops the values changed on the current row but not yet written by updateRow. */
    protected void clearRowCache() {
        dirty = false;
        insertValues = null;
        changed = null;
    }

    /** Reads the current row again from the list. */
    protected void reloadRow() throws SQLException {
        clearRowCache();
        moveRelative(0);
    }

    private boolean sync(boolean onRow) {
        rowIndex = onRow ? cursor : rowIndex;
        currentRow = onRow ? currentValues : null;
        if (onRow) {
            rowIndex = cursor;
            cursorIndex = cursor;
        }
        return onRow;
    }

    /** Reads the current row as the last move left it, whichever way the cursor moved. */
    protected Object getRowObject(int columnIndex) throws SQLException {
        boolean onRow = rows != null && cursor >= 0 && cursor < rows.size() && rowIndex != Integer.MIN_VALUE;
        currentRow = onRow ? currentValues : null;
        if (onRow) {
            rowIndex = cursor;
        }
        return super.getRowObject(columnIndex);
    }

    protected void moveToFirstRow() throws SQLException {
        beforeFirstRow();
    }

    protected void moveToLastRow() throws SQLException {
        afterLastRow();
    }

    protected boolean fetchRelative(int offset) throws SQLException {
        return sync(moveRelative(offset));
    }

    protected void resetCursor() throws SQLException {
        clearRowCache();
    }

    public void fillRow(boolean deleted, Object[] out) throws SQLException {
        if (currentValues != null) {
            System.arraycopy(currentValues, 0, out, 0, Math.min(out.length, currentValues.length));
        }
    }

    public void addRow(Object[] values) throws SQLException {
        rows.add(values);
    }

    public int computeRowCount(boolean ignoreOffsetLimit) throws SQLException {
        return getRowTotal();
    }

    /** Moves by rows from the current row; only scrollable sets may move backwards. */
    public boolean relative(int rows) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && rows < 0) {
            throw ErrorUtil.create("Called ResultSet.relative(int rows) backwards, but this resultset is TYPE_FORWARD_ONLY.", 139264);
        }
        clearWarnings();
        return fetchRelative(rows);
    }

    /** Keeps the value for the current or the insert row until updateRow or insertRow. */
    public void updateObject(int columnIndex, Object value) throws SQLException {
        checkOpen();
        if (columnIndex < 1 || columnIndex > columns.length) {
            throw ErrorUtil.create("Invalid column index: " + columnIndex, 217346);
        }
        if (insertValues == null) {
            insertValues = new Object[columns.length];
            changed = new boolean[columns.length];
        }
        insertValues[columnIndex - 1] = value;
        changed[columnIndex - 1] = true;
        dirty = true;
    }

    public void cancelRowUpdates() throws SQLException {
        if (rowIndex == Integer.MIN_VALUE) {
            throw ErrorUtil.create("ResultSet.cancelRowUpdates() called when on the insert row.", 139264);
        }
        clearRowCache();
    }

    public void moveToInsertRow() throws SQLException {
        checkOpen();
        if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
            throw ErrorUtil.create("Can't call ResultSet.moveToInsertRow() because it is not updatable.", 139264);
        }
        markedRow = cursor;
        rowIndex = Integer.MIN_VALUE;
        insertValues = new Object[columns.length];
        changed = new boolean[columns.length];
    }

    public void moveToCurrentRow() throws SQLException {
        checkOpen();
        if (rowIndex == Integer.MIN_VALUE) {
            rowIndex = markedRow;
            clearRowCache();
        }
    }

    public String getTableName() {
        return null;
    }
}
