package com.valsalia.concurrent;

import java.sql.SQLException;

public class FileRegionLock
{
	private Object owner;
	private FileAccess access;
	private final long start;
	private final long size;
	private final boolean shared;
	private boolean held;

	public Object getOwner()
	{
		return owner;
	}

	protected FileRegionLock(Object owner,FileAccess access,long start,long size,boolean shared)
	{
		// Rejects a negative start or size, and a start + size that overflows past Long.MAX_VALUE
		// and wraps negative.
		if(start < 0)
			throw new IllegalArgumentException("Negative position");
		if(size < 0)
			throw new IllegalArgumentException("Negative size");
		if(start + size < 0)
			throw new IllegalArgumentException("Negative position + size");

		this.owner = owner;
		this.access = access;
		this.start = start;
		this.size = size;
		this.shared = shared;
		held = true;
	}

	/**
   * Returns the starting position of the locked region in the file.
   */
	public final long getStart()
	{
		return start;
	}

/**
 * Returns the size of the locked region in the file.
 */
	public final long getSize()
	{
		return size;
	}

/**
 * Releases the lock.
 */
	private synchronized void release() throws SQLException
	{
		// The held flag and the synchronization let the region be handed back only once, and later
		// calls do nothing.
		if(held)
		{
			// If isRangeFree throws, held stays true and a later release tries again.
			access.isRangeFree(start,getSize());
			held = false;
			access = null;
		}
	}

/**
 * Release a lock on a file region
 * @param lock the lock to release. It can be null
 */
	public static final void releaseLock(FileRegionLock lock) throws SQLException
	{
		if(lock != null)
			lock.release();
	}

	/**
	 * Formatted as "start:size", for example "1024:16".
	 */
	public final String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append(start).append(":").append(size);
		return buf.toString();
	}
}
