package com.valsalia.storage;

import java.sql.SQLException;

/**
 * The lock a storage hands out for the region from start on, held for its owner.
 */
class LockedRegion extends LockHandle
{
	private final Object owner;

	private final AbstractStorage storage;

	private final long start;

	private final long length;

	private final boolean shared;

	private boolean released = false;

	LockedRegion(Object owner, AbstractStorage storage, long start, long length, boolean shared)
	{
		this.owner = owner;
		this.storage = storage;
		this.start = start;
		this.length = length;
		this.shared = shared;
	}

	/** Unlocks the region once; a second release does nothing. */
	public synchronized void release() throws SQLException
	{
		if (!released)
		{
			released = true;
			storage.unlockRange(start, length);
		}
	}
}
