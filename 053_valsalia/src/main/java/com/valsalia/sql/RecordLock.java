/*
 * Holds a record lock for the object's lifetime. The constructor takes the lock through the
 * cursor's writeBytes and throws an SQLException if that returns false; unlock hands it back
 * through writeLob, and finalize calls unlock, ignoring errors.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class RecordLock {
	private AbstractCursor table;
	private Object key;
	private byte[] recordId;

	protected RecordLock(AbstractCursor table, Object key, byte[] recordId)
			throws SQLException {
		if (!table.writeBytes(key, recordId))
			throw SQLState.SQLException("Failed to lock record "
					+ ArrayUtil.format(recordId) + " because it has been locked"
					+ " by another process", 721152);
		this.table = table;
		this.key = key;
		this.recordId = ArrayUtil.copyOf(recordId);
	}

	protected void unlock() throws SQLException {
		if (this.table != null) {
			this.table.writeLob(this.key, this.recordId);
			// Nulling table makes repeated unlock calls, including the one from finalize, do
			// nothing.
			this.table = null;
		}
	}

	@Override
	protected void finalize() {
		try {
			unlock();
		} catch (SQLException ignored) {
		}
	}

}
