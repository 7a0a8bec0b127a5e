package com.valsalia.sql;

import java.sql.SQLException;

/**
 * table backed by a JDBC result set
 */
abstract class AbstractResultSet extends AbstractTable3 {

	/**
	 * column definitions pointing to result set
	 */
	private BaseRecord[] columns;

	/**
	 * index of columns array
	 */
	private transient com.valsalia.global.IntHashTable columnIndex = null;

	/**
	 * the current row index
	 */
	private transient int rowIndex = -1;

	/**
	 * Please implement this method when sub-classing result set
	 */
	protected abstract java.sql.ResultSet openResultSet() throws SQLException;

	/**
	 * constructor taking a descriptor
	 */
	protected AbstractResultSet(final String descriptor) {
		super(descriptor);
	}

	/**
	 * add column to result set column array
	 * 
	 * @param col
	 *            column definition
	 */
	protected void addColumn(final com.valsalia.sql.common.ColumnDef col) {
		// The array grows by one for each added column. The new column's position is its index,
		// from length minus one.
		if (columns == null)
			columns = new BaseRecord[1];
		else
			columns = com.valsalia.global.ArrayUtil.grow(columns, 0, columns.length, columns.length + 1);
		columns[columns.length - 1] = new BaseRecord(this, this, columns.length - 1, col.getName(), col, col.getAttributes());
		columns[columns.length - 1].setLabel(col.getLabel());
		// reset index
		columnIndex = null;
	}

	/**
	 * set columns of result set
	 */
	protected void setColumns(final Object[] arr, final boolean columnLabel, final String typeClass) {
		// The name index is rebuilt lazily by findColumn after any column change.
		columnIndex = null; // reset old columns
		columns = new BaseRecord[arr.length];
		for (int i = 0; i < columns.length; i++) {
			final com.valsalia.sql.common.ColumnDef cd = BaseRecord.toColumnDef(arr[i], typeClass);
			String colName = null;
			// With columnLabel set the label is used, falling back to the name when the label is
			// null.
			if (columnLabel)
				colName = cd.getLabel();
			if (colName == null)
				colName = cd.getName();
			columns[i] = new BaseRecord(this, this, i, colName, cd, cd.getAttributes());
			columns[i].setLabel(cd.getLabel());
		}
	}

	/**
	 * find column by name
	 * 
	 * @return the column found, or null
	 */
	protected BaseRecord findColumn(final String name) throws SQLException {
		if (columns == null)
			return null;
		if (columnIndex == null)
			columnIndex = BaseRecord.buildIndex(columns);
		final int i = columnIndex.get(name);
		BaseRecord c = null;
		// An unknown name gives null, except "_rowid_" in any case, which yields an accessor.
		if (i < 0) {
			if (name.equalsIgnoreCase("_rowid_"))
				c = createAccessor();
		} else {
			c = getColumnInfo(i);
		}
		return c;
	}

	/**
	 * return column information
	 * 
	 * @return the column information
	 */
	protected BaseRecord getColumnInfo(final int i) {
		return columns[i];
	}

	protected int getColumnCount() {
		return columns.length;
	}

	/**
	 * return number of rows, or 0 if unknown
	 */
	public int getRowCount() {
		try {
			// Errors while fetching are reported as 0 rows rather than thrown.
			return fetch(false);
		} catch (final SQLException e) {
			return 0;
		}
	}

	public int fetch(final boolean getAll) throws SQLException {
		return ((com.valsalia.sql.common.RemoteResultSet) openResultSet()).getRowCount(getAll);
	}

	/**
	 * Move to the line before first line
	 */
	public void moveBeforeFirst() throws SQLException {
		// The underlying result set is moved only when the cursor is not already before the first
		// row. Its errors are ignored, and rowIndex is reset regardless.
		if (rowIndex >= 0)
			try {
				openResultSet().beforeFirst();
			} catch (final SQLException e) {
			}
		rowIndex = -1;
	}

	/**
	 * Move to the line after last line
	 */
	public void moveAfterLast() throws SQLException {
		if (rowIndex < getRowCount())
			try {
				openResultSet().afterLast();
			} catch (final SQLException e) {
			}
		// After the last row, rowIndex equals the row count.
		rowIndex = getRowCount();
	}

	/**
	 * Returns a 1-based index
	 * 
	 * @return int row index
	 */
	public int getRowIndex() throws SQLException {
		// Before the first row rowIndex is -1, so this returns 0.
		return rowIndex + 1;
	}

	/**
	 * Current row's key, built from the 1-based row index
	 * @throws SQLException
	 */
	public byte[] currentKey() throws SQLException {
		return com.valsalia.global.CharUtil.toBytes(getRowIndex());
	}

	/**
	 * Moves to the row with the specified <code>key</code> object.
	 * @param key has to be the exact return value of <code>currentKey()</code>
	 */
	public boolean seekTo(final byte[] key) throws SQLException {
		return seekTo(com.valsalia.global.CharUtil.toInt(key));
	}

	public boolean matches(final com.valsalia.rowset.RowPosition o) throws SQLException {
		return seekTo(o.getCurrentRecordNumber());
	}

	/**
	 * Moves to the row with the specified 1-based index.
	 */
	private boolean seekTo(final int nextRow) throws SQLException {
		// A target behind the cursor restarts from before the first row; e.g. at row 5, seeking
		// row 3 moves 3 forward from 0.
		if (nextRow < getRowIndex())
			moveBeforeFirst();
		return moveRelative(nextRow - getRowIndex());
	}

	/**
	 * Moves cursor by the given number of rows.
	 * 
	 * @param off
	 *            int
	 * @return true if move successful, false otherwise
	 */
	public boolean moveRelative(final int off) throws SQLException {
		// Stepping forward onto the last row loaded so far fetches all rows, so the row count can
		// grow before the bounds check.
		if (off == 1 && getRowIndex() + 1 == getRowCount())
			fetch(true);
		int nextRow;
		// Out of range, the cursor is parked before the first or after the last row and false is
		// returned.
		if ((nextRow = rowIndex + off) < 0 || nextRow >= getRowCount()) {
			if (nextRow < 0)
				moveBeforeFirst();
			else
				moveAfterLast();
			return false;
		} else {
			// rowIndex is updated before the underlying cursor moves by the same offset.
			rowIndex = nextRow;
			return openResultSet().relative(off);
		}
	}

	/**
	 * get value at cursor position, returns null before the first row
	 * 
	 * @param record
	 *            column
	 * @return value of the column in the current row
	 */
	public Object getValue(final BaseRecord record, final int position, final String label) throws SQLException {
		if (rowIndex < 0)
			return null;
		// Column positions start at 0 and JDBC columns at 1, hence the +1.
		return openResultSet().getObject(record.getIndex() + 1);
	}
}
