package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A connection's hold on an open table, through which its rows are locked and unlocked.
 */
public abstract class TableHandle {

	/** Locks the row of the key and row id; null where another process holds it. */
	public abstract Object tryLock(Object key, Object rowId) throws SQLException;

	/** Releases the lock taken on the row of the key under the lock id. */
	public abstract void unlock(Object key, Object lockId) throws SQLException;
}
