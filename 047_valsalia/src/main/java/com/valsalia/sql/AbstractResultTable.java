/*
 * Presents a JDBC ResultSet, which a subclass supplies through openResultSet, as a table cursor
 * with named columns and a row position. Columns sit in an array with a name index that is built
 * on first lookup and reset whenever the array changes. Every seek goes through moveRelative,
 * which checks the target against getRowCount before it moves the result set, so cursorRow stays
 * in step with the result set. getValue reads from the result set only once a row has been
 * reached.
 */
package com.valsalia.sql;

import com.valsalia.data.RecordCursor;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ComparableValue;
import com.valsalia.sql.common.ResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

abstract class AbstractResultTable extends AbstractTableCursor {

	/* Returns the result set that backs this table. */
	protected abstract ResultSet openResultSet()
	throws SQLException;

	/**
	 * Column descriptors in position order; each LobTarget is built with its own array index.
	 */
	private LobTarget[] columns;
	/**
	 * Name-to-position lookup built from columns on the first findColumn call; addColumn and
	 * initColumns set it to null so it is rebuilt.
	 */
	private transient com.valsalia.global.StringIntHash columnIndex = null;

	/* Zero-based position of the current row; -1 before the first row. */
	private transient int cursorRow = -1;

	protected AbstractResultTable(String tableName,
			com.valsalia.concurrent.SessionOptions parent) {
		super(tableName, parent);
		// The two pseudo-column names map to negative positions, which lie outside the range of
		// real column indexes.
		pseudoColumns = new com.valsalia.global.StringIntHash(2, true);
		pseudoColumns.put("RECNO()", -2);
		pseudoColumns.put("_rowid_", -1);
	}

	/**
	 * Closes the inherited result source and sets it to null, so a repeat call skips the close;
	 * the pseudo-column map is dropped as well.
	 */
	protected void releaseResources(int options) throws SQLException {
		if (resultSource != null) {
			resultSource.close();
			resultSource = null;
		}
		pseudoColumns = null;
	}

	/**
	 * Add a column designated by the parameter column
	 *
	 * @param column
	 *            the column description.
	 */
	protected void addColumn(com.valsalia.sql.common.ColumnInfo column) {
		// The new column's index is the current array length, e.g. 0 for the first column and 3
		// when three columns already exist.
		LobTarget newCol = new LobTarget(this, this, columns == null ? 0 : columns.length,
				column.getName(), column, column.getDataType());
		newCol.setLabel(column.getLabel());
		if (columns == null) {
			columns = new LobTarget[] { newCol };
		} else {
			columns = (LobTarget[]) ArrayUtil.append(columns, newCol);
		}
		// The old name index does not cover the grown array.
		columnIndex = null;
	}

	/**
	 * Builds the columns from the given column descriptions.
	 *
	 * @param columnNames
	 * @param preferLabel
	 * @param columnTypes
	 */
	protected void initColumns(Object[] columnNames, boolean preferLabel,
			String columnTypes) {
		columnIndex = null;
		columns = new LobTarget[columnNames.length];
		for (int i = 0; i < columns.length; i++) {
			com.valsalia.sql.common.ColumnInfo col = LobTarget
					.createColumn(columnNames[i], columnTypes);
			// With preferLabel set, a non-null label wins; otherwise, or when the label is null,
			// the column name is used.
			String name = null;
			if (preferLabel) {
				name = col.getLabel();
			}
			if (name == null) {
				name = col.getName();
			}
			columns[i] = new LobTarget(this, this, i, name,
					col, col.getDataType());
			columns[i].setLabel(col.getLabel());
		}
	}

	/**
	 * Returns null when no columns are defined. A name missing from the index gives a negative
	 * position; only "_rowid_", matched ignoring case, then maps to the row-id column, and any
	 * other unknown name gives null.
	 */
	protected LobTarget findColumn(ComparableValue val)
			throws SQLException {
		if (columns == null) {
			return null;
		}
		if (columnIndex == null) {
			columnIndex = LobTarget.buildIndex(columns);
		}
		int index = columnIndex.get(val.toString());
		LobTarget tc = null;
		if (index < 0) {
			if (val.equalsIgnoreCase("_rowid_")) {
				tc = getRowIdColumn();
			}
		} else {
			tc = getColumn(index);
		}
		return tc;
	}

	protected LobTarget getColumn(int index) {
		return columns[index];
	}

	protected int getColumnCount() {
		return columns.length;
	}

	/**
	 * An SQLException is swallowed and reported as 0 rows.
	 */
	public int getRowCount() {
		try {
			return getRowCount(false);
		} catch (SQLException e) {
			return 0;
		}
	}

	public int getRowCount(boolean actual) throws SQLException {
		ResultSet rs = openResultSet();
		if (rs != null) {
			return ((ResultSetBase) rs).countRows(actual);
		} else {
			// Without a result set the count is the fixed value 10000000.
			return 10000000;
		}
	}

	public void moveBeforeFirst() throws SQLException {
		// The result set is rewound only if a row was reached; rewind errors are ignored and the
		// position is reset either way.
		if (cursorRow >= 0) {
			try {
				ResultSet rs = openResultSet();
				rs.beforeFirst();
			} catch (SQLException e) {
				/* ignore error */
			}
		}
		cursorRow = -1;
	}

	public void moveAfterLast() throws SQLException {
		if (cursorRow < getRowCount()) {
			try {
				ResultSet rs = openResultSet();
				rs.afterLast();
			} catch (SQLException e) {
				/* ignore error */
			}
		}
		// After the last row, cursorRow equals the row count, e.g. 5 for five rows, one past the
		// last valid index.
		cursorRow = getRowCount();
	}

	public int getRowNumber() throws SQLException {
		return cursorRow + 1;
	}

	/**
	 * The saved state is the one-based row number written big-endian; restoreState decodes it and
	 * seeks back to that row.
	 */
	public byte[] saveState() throws SQLException {
		return BigEndianWriter.toBytes(getRowNumber());
	}

	public boolean restoreState(byte[] rowid) throws SQLException {
		return seekRelative(BigEndianWriter.toInt(rowid));
	}

	public boolean seekTo(RecordCursor rowid) throws SQLException {
		return seekRelative(rowid.getRecordNumber());
	}

	/* @param rowid origin is one */
	private boolean seekRelative(int relative)
			throws SQLException {
		// Moving backwards restarts from before the first row. From row 5 to row 3 it rewinds to 0
		// and then moves 3 forward; from row 5 to row 7 it moves 2 forward.
		if (relative < getRowNumber()) {
			moveBeforeFirst();
		}
		return moveRelative(relative - getRowNumber());
	}

	public boolean moveRelative(int rows) throws SQLException {
		// When a single step would land on the last counted row, getRowCount(true) is called first
		// and its value is discarded.
		if (rows == 1 && getRowNumber() + 1 == getRowCount()) {
			getRowCount(true);
		}
		int target = cursorRow + rows;
		// A target in 0..count-1 moves cursorRow and the result set by the same step and returns
		// what relative reports. Any other target parks the cursor before the first row or after
		// the last and returns false.
		if (target >= 0 && target < getRowCount()) {
			cursorRow = target;
			ResultSet rs = openResultSet();
			return rs.relative(rows);
		} else if (target < 0) {
			moveBeforeFirst();
		} else {
			moveAfterLast();
		}
		return false;
	}

	public Object getValue(LobTarget col, int rowIndex, String storage)
			throws SQLException {
		if (cursorRow < 0) {
			return null; //no record is available
		}
		ResultSet rs = openResultSet();
		// Column indexes here are zero-based, while JDBC column indexes are one-based.
		return rs.getObject(col.getIndex() + 1);
	}

}
