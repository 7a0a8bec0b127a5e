package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A table whose rows are byte strings found by their key bytes: TableResultSet and its subclasses
 * read it, and a FilteredRowSet attached to it (setRowSet) is told of what other sources change
 * until it lets go (removeRowSet). A row deleted has no bytes left.
 */
public abstract class BinaryCursor extends BaseTable {
	private final java.util.Vector rowSets = new java.util.Vector();

	protected BinaryCursor(String handle, String name, int accessMode, int openMode, int timeout, int lockWait,
			int sessionInfo) throws SQLException {
		super(handle, name, accessMode, openMode, timeout, lockWait, sessionInfo);
	}

	public static boolean isDeleted(byte[] row) {
		return row == null;
	}

	/** The column of a row's bytes, as this table decodes it. */
	protected abstract Object decodeValue(byte[] row, com.valsalia.sql.common.ColumnDescriptor column, int mode,
			String encoding) throws SQLException;

	/** Locks the row of key for owner; a lock held elsewhere throws. */
	protected abstract void lockKey(Object owner, byte[] key, int timeout) throws SQLException;

	public void setRowSet(FilteredRowSet rowSet) {
		rowSets.add(rowSet);
	}

	public void removeRowSet(FilteredRowSet rowSet) {
		rowSets.remove(rowSet);
	}
}
