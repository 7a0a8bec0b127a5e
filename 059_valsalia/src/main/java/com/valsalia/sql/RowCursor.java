package com.valsalia.sql;

import com.valsalia.sql.common.CommonResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Rows backed by a <code>ResultSet</code> with a cursor position of its own.
 */
abstract class RowCursor extends BaseResultSet {
    /**
     * Column objects.
     */
    private Column[] columns;
    /**
     * Built lazily by getColumn. Every change to columns sets it back to null so the next lookup
     * rebuilds it.
     */
    private transient com.valsalia.global.ColumnIndex columnIndex = null;
    /**
     * Absolute row pointer, zero-based.
     */
    private transient int rowPosition = -1;

    /**
     * Provide result set.
     *
     * @return ResultSet holding the rows
     */
    abstract protected ResultSet getResultSet() throws SQLException;

    /**
     * Create a RowCursor object with specified path.
     *
     * @param path        Path of the rows.
     */
    protected RowCursor(String path) {
        super(path);
    }

    /**
     * Append a column built from the given identifier.
     */
    protected void addColumn(com.valsalia.sql.common.Identifier id) {
        if (columns == null) {
            columns = new Column[1];
        } else {
            // The array grows by one per call, so a column's index is its position at the time it
            // was appended.
            columns = (Column[]) com.valsalia.global.ArrayUtil.grow(columns, 0, columns.length, columns.length + 1);
        }
        columns[columns.length - 1] = new Column(this, this, columns.length - 1, id.getName(), id, id.getComment());
        columns[columns.length - 1].setAltName(id.getAltName());
        columnIndex = null;  // Invalidate
    }

    /**
     * Set columns(fields).
     *
     * @param objects   names of the columns in object form
     * @param encoding Encoding to convert objects to identifiers
     */
    protected void setColumns(Object[] objects, String encoding) {
        columnIndex = null;  // Invalidate
        columns = new Column[objects.length];
        for (int i = 0; i < columns.length; i++) {
            com.valsalia.sql.common.Identifier id = Column.toIdentifier(objects[i], encoding);
            columns[i] = new Column(this, this, i, id.getName(), id, id.getComment());
            columns[i].setAltName(id.getAltName());
        }
    }

    /**
     * Return the column with the specified name, or null if there is none.
     */
    protected Column getColumn(String alias) throws SQLException {
        if (columnIndex == null) {
            columnIndex = Column.buildIndex(columns);
        }
        int i = columnIndex.indexOf(alias);
        Column c = null;
        if (i < 0) {
            // "_rowid_" is matched case-insensitively, and only when no real column has that name.
            if (alias.equalsIgnoreCase("_rowid_")) {
                c = getRowIdColumn();
            }
        } else {
            c = columnAt(i);
        }
        return c;
    }

    /**
     * Return the <code>Column</code> object at the specified index.
     *
     * @param index column index, 0 based
     */
    protected Column columnAt(int index) {
        return columns[index];
    }

    /**
     * Return number of columns (or fields).
     */
    protected int getColumnCount() {
        return columns.length;
    }

    /**
     * Return row count for this rows. 0 is returned when counting fails.
     */
    public int getRowCount() {
        try {
            // Because a failure yields 0, moveRelative then treats every target row as out of
            // range.
            return countRows(false);
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Count rows of the underlying result set.
     *
     * @param addMore passed on to the result set's row count estimation.
     */
    public int countRows(boolean addMore) throws SQLException {
        ResultSet rows = getResultSet();
        // The result set must be a CachedResultSet or a CommonResultSet; any other type fails the
        // cast.
        if (rows instanceof CachedResultSet) {
            return ((CachedResultSet) rows).estimateRowCount(addMore);
        }
        return ((CommonResultSet) rows).estimateRowCount(addMore);
    }

    /**
     * Move before the first row.
     *
     * @exception SQLException if an database access error occurs.
     */
    public void rewind() throws SQLException {
        // The result set is moved only if the cursor had left the before-first state. Errors from
        // beforeFirst are ignored, and the position is reset anyway.
        if (rowPosition >= 0) {
            try {
                getResultSet().beforeFirst();
            } catch (SQLException e) {
            }
        }
        rowPosition = -1;
    }

    /**
     * Move after the last row.
     *
     * @throws SQLException if an database access error occurs.
     */
    public void moveAfterLast() throws SQLException {
        if (rowPosition < getRowCount()) {
            try {
                getResultSet().afterLast();
            } catch (SQLException e) {
            }
        }
        // Past the end, rowPosition equals the row count. Example: 5 rows give rowPosition 5 and
        // getRow 6.
        rowPosition = getRowCount();
    }

    /**
     * Returns the current row id.
     *
     * @return int row number, 1 - based.
     * @exception SQLException if an database access error occurs.
     */
    public int getRow() throws SQLException {
        return rowPosition + 1;
    }

    /**
     * Returns the current row id in byte array.
     *
     * @return byte[] row number of this record in byte array form.
     * @exception SQLException if an database access error occurs.
     */
    public byte[] getRowBytes() throws SQLException {
        return com.valsalia.global.ByteConverter.toBytes(getRow());
    }

    /**
     * Moves to the row given in byte array form.
     *
     * @param bytes row number in byte array form, as returned by getRowBytes()
     * @return boolean whether row <code>bytes</code> represented exists.
     * @exception SQLException if an database access error occurs.
     */
    public boolean moveToRowBytes(byte[] bytes) throws SQLException {
        return moveToRowIndex(com.valsalia.global.ByteConverter.toInt(bytes));
    }

    /**
     * Moves to the row the given locator points to.
     *
     * @param StreamRowCursor A row cursor points to desired row position.
     * @return boolean whether row <code>StreamRowCursor</code> points to exists.
     */
    public boolean moveToRowLocator(com.valsalia.buffer.StreamRowCursor StreamRowCursor) throws SQLException {
        // The locator's length is taken as the 1-based target row.
        return moveToRowIndex(StreamRowCursor.getLength());
    }

    /**
     * Move to row identified by an index(1 based).
     *
     * @param row row index, 1 based.
     * @return boolean whether this row index already existed.
     */
    private boolean moveToRowIndex(int row) throws SQLException {
        // A backward target restarts from before-first and then moves forward. Example: from row 5
        // to row 3, rewind, then move 3.
        if (row < getRow()) { // Proceed from the start
            rewind();
        }
        return moveRelative(row - getRow());
    }

    /**
     * Move forward or backward by specified offset.
     *
     * @param offset 0 for no change, positive for downward and negative for
     * upward.
     * @return true if the destination row exist.
     */
    public boolean moveRelative(int offset) throws SQLException {
        // Stepping onto the last counted row re-estimates the count first, so the bound check
        // below can see more rows. Example: count 10 and rowPosition 8 give newPos 9.
        if (offset == 1 && (getRow() + 1) == getRowCount()) {
            // auto-tail
            countRows(true);
        }
        int newPos = rowPosition + offset;
        // rowPosition and the result set are moved by the same offset so the two stay in step.
        if (newPos >= 0 && newPos < getRowCount()) {
            rowPosition = newPos;
            return getResultSet().relative(offset);
        }
        if (newPos < 0) {
            rewind();
        } else {
            moveAfterLast();
        }
        return false;
    }

    /**
     * Get Value of specified column of current row.
     *
     * @param column   Column
     * @param encoding Encoding
     * @return Object value fetched for <code>column</code>, null before the first row.
     * @exception SQLException if an database access error occurs.
     */
    public Object getValue(Column column, int pos, String encoding) throws SQLException {
        // Column indexes are 0-based; getObject takes 1-based indexes.
        return (rowPosition < 0) ? null : (getResultSet().getObject(column.getIndex() + 1));
    }
}
