/*
 * Abstract JDBC result set that refuses every update with an SQLException from ErrorFactory and
 * builds all navigation on three subclass hooks. rowIndex is zero-based: -1 is before the first
 * row, and fetchRows(true) is after the last. first, last, absolute, relative, previous and
 * afterLast throw on TYPE_FORWARD_ONLY; next does not. Successful navigation clears warnings
 * before moving.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

public abstract class ReadOnlyResultSet extends BaseResultSet {

	@Override
	public void loadRowWithNulls(boolean[] nullMarkers, Object[] values) throws SQLException {
		throw ErrorFactory.create("ResultSet is not updatable.", 139264);
	}

	@Override
	public void loadRow(Object[] newValues) throws SQLException {
		throw ErrorFactory.create("ResultSet is not updatable.", 139264);
	}

	/**
	 * moveCursor moves rowIndex by a signed distance and returns whether it landed on a row. The
	 * other two hooks set the position before the first row or after the last row, with no current
	 * row.
	 */
	protected abstract boolean moveCursor(int distance) throws SQLException;
	protected abstract void moveBeforeFirst() throws SQLException;
	protected abstract void moveAfterLast() throws SQLException;

	@Override
	public String getCursorName() throws SQLException {
		throw ErrorFactory.create("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
	}

	@Override
	public void insertRow() throws SQLException {
		throw ErrorFactory.create("Can't call ResultSet.insertRow() because it is not updatable.",
							  139264);
	}

	@Override
	public void deleteRow() throws SQLException {
		throw ErrorFactory.create("Can't call ResultSet.deleteRow() because it is not updatable.",
							  139264);
	}

	/**
	 * Calls with nothing to redo succeed as no-ops instead of throwing.
	 */
	@Override
	public void refreshRow() throws SQLException {
	}

	@Override
	public void updateRow() throws SQLException {
		throw ErrorFactory.create("Can't call ResultSet.updateRow() because it is not updatable.",
							  139264);
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		throw ErrorFactory.create("Can't use ResultSet.moveToInsertRow() when it is not updatable.",
							  139264);
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
	}

	/**
	 * Already before the first row, this is a no-op even on a forward-only set. It throws only
	 * when the cursor has moved.
	 */
	@Override
	public void beforeFirst() throws SQLException {
		if (rowIndex != -1) {
			if (resultSetType == TYPE_FORWARD_ONLY) {
				throw ErrorFactory.create(
						"Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.", 139264);
			}else {
				clearWarnings();
				moveBeforeFirst();
				currentRow = null;
			}
		}
	}

	@Override
	public void afterLast() throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY) {
			throw ErrorFactory.create(
					"Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.", 139264);
		}else {
			clearWarnings();
			moveAfterLast();
			currentRow = null;
		}
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		// With 0 rows, a fresh cursor at -1 is not after last, since -1 >= 0 is false.
		return (rowIndex >= fetchRows(true));
	}

	@Override
	public boolean isLast() throws SQLException {
		// Before-first is checked first. Otherwise, with 0 rows, -1 would equal 0 - 1 and report
		// true.
		if (rowIndex < 0) {
			return false;
		}
		return (rowIndex == (fetchRows(true) - 1));
	}

	@Override
	public boolean first() throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY) {
			throw ErrorFactory.create("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
		}else {
			// Resetting to -1 and moving by 1 lands on index 0 if there is a row. With no rows,
			// the hook returns false.
			moveBeforeFirst();
			return moveCursor(1);
		}
	}

	@Override
	public boolean last() throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY) {
			throw ErrorFactory.create("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
		}else {
			moveAfterLast();
			return moveCursor( -1);
		}
	}

	@Override
	public boolean next() throws SQLException {
		clearWarnings();
		return (moveCursor(1));
	}

	@Override
	public boolean previous() throws SQLException {
		if (resultSetType != TYPE_FORWARD_ONLY) {
			clearWarnings();
			return moveCursor( -1);
		}else {
			throw ErrorFactory.create("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
		}
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		if (resultSetType != TYPE_FORWARD_ONLY) {
			clearWarnings();
			return moveCursor(rows);
		}else {
			throw ErrorFactory.create("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
		}
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws
			SQLException {
		throw ErrorFactory.create("ResultSet is not updatable.", 139264);
	}

	@Override
	public int getConcurrency() throws SQLException {
		return CONCUR_READ_ONLY;
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return false;
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return false;
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		return false;
	}

	@Override
	public boolean absolute(int rownum) throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY) {
			throw ErrorFactory.create("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
		}else {
			if (rownum == 0) {
				throw ErrorFactory.create("Row is 0 in ResultSet.absolute(int row).", 139264);
			}else {
				clearWarnings();
				int translaterownum;
				if (rownum > 0) {
					translaterownum = rownum - 1;
				}else {
					translaterownum = fetchRows(true) + rownum;
				}
				if (translaterownum >= 0 && translaterownum < fetchRows(true)) {
					return moveCursor(translaterownum - rowIndex);
				}else {
					if (translaterownum < 0) {
						moveBeforeFirst();
					}else { // translaterownum >= fetchRows(true)
						moveAfterLast();
					}
					return false;
				}
			}
		}
	}

}
