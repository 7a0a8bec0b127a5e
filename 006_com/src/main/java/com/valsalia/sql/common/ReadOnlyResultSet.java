package com.valsalia.sql.common;

import com.dorlafen.global.ErrorFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A read-only result set whose subclass moves a 0-based cursor by an offset (moveCursor, which
 * parks the cursor before the first or after the last row when it runs off) and tells its row
 * count; the JDBC moves are built from those. Rows can't be changed through it.
 */
public abstract class ReadOnlyResultSet extends BaseResultSet {

	/**
	 * Moves rowIndex by offset and loads that row into currentRow; false, with no current row, when
	 * the cursor leaves the rows.
	 */
	protected abstract boolean moveCursor(int offset) throws SQLException;

	protected abstract void positionBeforeFirst() throws SQLException;

	protected abstract void positionAfterLast() throws SQLException;

	private void checkScrollable() throws SQLException {
		checkNotClosed();
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw ErrorFactory.create("the result set type is TYPE_FORWARD_ONLY.", 139299);
		}
	}

	private SQLException readOnly() {
		return ErrorFactory.create("The resultSet is read only.", 139299);
	}

	public boolean next() throws SQLException {
		return moveCursor(1);
	}

	public boolean previous() throws SQLException {
		checkScrollable();
		return moveCursor(-1);
	}

	public boolean relative(int rows) throws SQLException {
		if (rows < 0) {
			checkScrollable();
		}
		return moveCursor(rows);
	}

	/**
	 * Row n counting from 1 at the start, or from -1 at the end; 0 goes before the first row.
	 */
	public boolean absolute(int row) throws SQLException {
		checkScrollable();
		if (row == 0) {
			positionBeforeFirst();
			return false;
		}
		int target = row > 0 ? row - 1 : fetchRowCount(true) + row;
		if (target < 0) {
			positionBeforeFirst();
			return false;
		}
		return moveCursor(target - rowIndex);
	}

	public boolean first() throws SQLException {
		return absolute(1);
	}

	public boolean last() throws SQLException {
		return absolute(-1);
	}

	public void beforeFirst() throws SQLException {
		checkScrollable();
		positionBeforeFirst();
	}

	public void afterLast() throws SQLException {
		checkScrollable();
		positionAfterLast();
	}

	public boolean isLast() throws SQLException {
		checkNotClosed();
		return currentRow != null && rowIndex == fetchRowCount(true) - 1;
	}

	public boolean isAfterLast() throws SQLException {
		checkNotClosed();
		return currentRow == null && rowIndex >= 0 && rowIndex >= fetchRowCount(true) && fetchRowCount(true) > 0;
	}

	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public String getEncoding() {
		return null;
	}

	public String getCursorName() throws SQLException {
		throw notSupported("getCursorName");
	}

	public boolean rowUpdated() throws SQLException {
		return false;
	}

	public boolean rowInserted() throws SQLException {
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		return false;
	}

	public void refreshRow() throws SQLException {
		checkNotClosed();
	}

	public void cancelRowUpdates() throws SQLException {
		checkNotClosed();
	}

	public void moveToCurrentRow() throws SQLException {
		checkNotClosed();
	}

	public void moveToInsertRow() throws SQLException {
		throw readOnly();
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw readOnly();
	}

	public void insertRow() throws SQLException {
		throw readOnly();
	}

	public void updateRow() throws SQLException {
		throw readOnly();
	}

	public void deleteRow() throws SQLException {
		throw readOnly();
	}

	public void loadRow(boolean[] columnFlags, Object[] values) throws SQLException {
		throw readOnly();
	}

	public void setRowValues(Object[] values) throws SQLException {
		throw readOnly();
	}
}
