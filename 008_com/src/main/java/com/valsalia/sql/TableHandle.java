package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.io.CloseableHandle;

/**
 * A connection's hold on an open table, through which its rows are locked and unlocked.
 */
public abstract class TableHandle {

	/** Locks the row of the key and row id; null where the row can't be locked (another process holds it). */
	protected abstract CloseableHandle acquireLock(Object key, Object rowId) throws SQLException;

	/** Releases the lock taken on the row of the key under the lock id. */
	public abstract void unlock(Object key, Object lockId) throws SQLException;
}
