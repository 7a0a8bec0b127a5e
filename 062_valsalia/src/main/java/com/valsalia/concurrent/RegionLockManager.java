/*
 * Tracks region locks taken through FileAccess. An owner asking again for the same start and end
 * reuses its existing entry instead of locking the file a second time. Entries live in a list
 * guarded by that list's monitor, and removeEntry drops one.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class RegionLockManager
{

	private com.valsalia.global.ObjectArrayList entries = new com.valsalia.global.ObjectArrayList();

	protected void finalize() throws SQLException
	{
		clear();
	}

	public void clear() throws SQLException
	{
		entries.clear();
	}

	public ObjectList acquireLock(FileAccess file, Object owner, long start,
                                  long end, boolean lockShared, int timeoutMillis) throws SQLException
	{
		synchronized (entries)
		{
			// Reuse an existing lock on the same region by the same owner
			for (int i = 0; i < entries.size(); i++)
			{
				LockEntry entry = (LockEntry) entries.get(i);
				ObjectList region = entry.region;

				// The owner is compared by identity, and lockShared plays no part in the match.
				if (region.getOwner() == owner && region.getStart() == start
						&& region.getEnd() == end)
				{

					entry.touch();
					return entry;
				}
			}

			// The file lock is requested while entries is held, so other callers block until it
			// returns or times out.
			ObjectList region = file.lockRegion(owner, start, end, lockShared,
					timeoutMillis);
			LockEntry entry = new LockEntry(region, this);
			entries.add(entry);
			return entry;
		}
	}

	protected void removeEntry(LockEntry entry)
	{
		synchronized (entries)
		{
			int index = entries.indexOf(entry);
			if (index >= 0)
			{
				entries.removeAt(index);
			}
		}
	}
}
