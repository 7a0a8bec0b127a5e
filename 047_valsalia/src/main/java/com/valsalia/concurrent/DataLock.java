package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A held lock on a region of a file, as ConcurrentFile.lockRegion returns it.
 */
public abstract class DataLock {
	/** Gives the region back. */
	public abstract void release() throws SQLException;
}
