package com.valsalia.sql.common;

import java.sql.SQLException;

/**
 * A result set whose rows are read by their 0-based position (rowAt), so the cursor can move
 * anywhere among them. Written from its callers (ChainedResult moves two of them by absolute
 * row).
 */
public abstract class CursorResultSet extends ResultSetBase {
	private static final long serialVersionUID = 1L;

	/** The values of the row at index0, which lies within the row count. */
	protected abstract Object[] rowAt(int index0) throws SQLException;

	@Override
	protected boolean moveBy(int howMuch) throws SQLException {
		checkOpen();
		int count = getRowCount(true);
		int target = position + howMuch;
		if (target < 0) {
			moveBeforeFirst();
			return false;
		}
		if (target >= count) {
			moveAfterLast();
			return false;
		}
		position = target;
		currentRow = rowAt(target);
		return true;
	}

	@Override
	protected void moveBeforeFirst() throws SQLException {
		position = -1;
		currentRow = null;
	}

	@Override
	protected void moveAfterLast() throws SQLException {
		position = getRowCount(true);
		currentRow = null;
	}
}
