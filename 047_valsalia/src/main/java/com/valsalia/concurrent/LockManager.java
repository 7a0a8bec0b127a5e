package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Takes a connection's locks on regions of its lock file for the table that asks, as
 * SharedAccessDatabase.lockPage does: an exclusive request takes the region unshared.
 */
public class LockManager {
	public DataLock lock(ConcurrentFile file, Object owner, long position, long size, boolean exclusive, int timeout)
			throws SQLException {
		return file.lockRegion(owner, position, size, !exclusive, timeout);
	}
}
