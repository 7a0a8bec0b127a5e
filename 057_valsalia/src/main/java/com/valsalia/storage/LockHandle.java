package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A lock held on a region of a storage, until it is released.
 */
public abstract class LockHandle
{
	/** Unlocks the region. */
	public abstract void release() throws SQLException;

	/** Releases the lock; a null lock, as when nothing was locked, is skipped. */
	public static void release(LockHandle lock) throws SQLException
	{
		if (lock != null)
		{
			lock.release();
		}
	}
}
