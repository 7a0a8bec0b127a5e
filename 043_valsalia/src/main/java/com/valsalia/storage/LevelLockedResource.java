/*
 * Timed lock resource whose lockLevel starts at the level limit, the level its constructor chain
 * acquired the lock at.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public abstract class LevelLockedResource extends TimedLockResource {

	protected LevelLockedResource(String path, String name, int levelLimit,
			int maxOwners, int timeout) throws SQLException {
		super(path, name, levelLimit, maxOwners, timeout);
		lockLevel = levelLimit;
	}

	public abstract void setLockLevel(int i) throws SQLException;

	protected int lockLevel;
}
