package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A held lock on a region of a file, as ConcurrentFile.lockRegion returns it.
 */
public abstract class DataLock {
	/** Gives the region back. */
	public abstract void release() throws SQLException;

	/** Who took the lock (the owner handed to lockRegion). */
	public abstract Object getOwner();

	/** Gives back a lock that may not have been taken (null), as finally blocks hold it. */
	public static void unlock(DataLock lock) throws SQLException {
		if (lock != null)
			lock.release();
	}
}
