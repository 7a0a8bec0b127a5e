package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

/**
 * Holds a row lock on a table until it is released.
 */

class RowLock {

	private AbstractTableQuery table;
	private Object key;
	private Object rowLocator;

	protected RowLock(AbstractTableQuery table, Object key, Object rowLocator) throws SQLException {
		// A null row source means the row is already locked. Construction then fails with error
		// 721152, and no lock object exists.
		if (table.createRowSource(key, rowLocator) == null) {
			throw SqlErrors
					.createSqlException("Failed to lock row " + NumericBytes.toText(rowLocator) + " because it has been locked by another process", 721152);
		}
		this.table = table;
		this.key = key;
		this.rowLocator = NumericBytes.normalize(rowLocator);
	}

	/**
	 * Manually release the lock.
	 */
	protected void release() throws SQLException {
		if (table != null) {
			table.isSame(key, rowLocator);
			// Clearing table makes any later release, including the one from finalize, do nothing.
			table = null;
		}
	}

	// Releases the lock if it was never released explicitly.
	protected void finalize() {
		try {
			release();
		} catch (SQLException e) {
			// Ignore.
		}
	}
}
