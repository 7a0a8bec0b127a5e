package com.valsalia.sql;

import com.dorlafen.global.ExpiryTime;
import com.dorlafen.global.ObjectHashMap;

/**
 * Size-bounded cache of ResultRows keyed by SQL text.
 * When the approximate total size exceeds the limit, rarely used entries are evicted.
 * 
 */
public class RecordCache
{
	/** the rough cost of each entry in the cache, a memory cost. */
	private static final int ENTRY_OVERHEAD = 32;

	/**
	 * Each value is either a ResultRows or, while another thread is filling that key, an
	 * ExpiryTime that acquire waits on.
	 */
	protected transient ObjectHashMap cache = null;

	private transient int maxSize; // in byte

	private transient int totalSize = 0; // an approximated . in byte

	private transient int totalAccess = 0; // how heavy is this cache scanned.
	private transient int entryCount = 0;

	public RecordCache(int maxSize)
	{
		this.maxSize = maxSize;
		cache = new ObjectHashMap(200);
	}

	/** Remove all entries. */
	public void clear()
	{
		if (totalSize > 0)
		{
			cache.clear();
			totalSize = 0;
			entryCount = 0;
		}

	}

	protected void put(String sql, ResultRows r)
	{
		synchronized (cache)
		{
			
			// A null or uncacheable result, or 2000 insertions since the last hit, removes any
			// existing entry instead of storing this one.
			if (r == null || r.uncacheable || entryCount >= 2000)
			{
				Object old = cache.remove(sql);
				if (old instanceof ResultRows)
					totalSize -= ((ResultRows) old).getMemorySize() + ENTRY_OVERHEAD;
			}
			else
			{
				// evict entries while the cache is over its size limit
				if (totalSize > maxSize)// over memory size
				{
					Object[] keys = cache.keys();
					// This is the average hits per entry since the last eviction, and the totals
					// are rebuilt from the survivors. For example, 10 entries with 30 hits give 3,
					// so entries with fewer than 3 hits are removed.
					int avgAccess = totalAccess / cache.getCount();
					totalAccess = 0;
					totalSize = 0;
					// When the average is 0 or 1, hit counts cannot tell entries apart, so only
					// the odd-indexed entries at or below it are dropped.
					if (avgAccess <= 1)
					{
						for (int i = 0; i < keys.length; i++)
						{
							Object o = cache.lookup(keys[i]);
							if (o instanceof ResultRows)
							{
								ResultRows rr = (ResultRows) o;
								if (rr.hits <= avgAccess && i % 2 != 0)
								{
									cache.remove(keys[i]);
								}
								else
								{
									rr.hits = 0;
									totalSize += rr.getMemorySize() + ENTRY_OVERHEAD;
								}
							}
						}
					}
					else
					{
						for (int i = 0; i < keys.length; i++)
						{
							Object o = cache.lookup(keys[i]);
							if (o instanceof ResultRows)
							{
								ResultRows rr = (ResultRows) o;
								if (rr.hits >= avgAccess)
								{
									rr.hits = 0;
									totalSize += rr.getMemorySize() + ENTRY_OVERHEAD;
								}
								else
									cache.remove(keys[i]);
							}
						}
					}

					// still too large or too many insertions, entryCount > 1000
					if (totalSize > maxSize || entryCount > 1000)
					{
						entryCount = 0;
						totalSize = 0;
						for (int i = 0; i < keys.length; i++)
						{
							Object o = cache.lookup(keys[i]);
							if (o instanceof ResultRows)
							{
								ResultRows rs = (ResultRows) o;
								if (i % 3 == 0)
									totalSize += rs.getMemorySize() + ENTRY_OVERHEAD;
								else
									cache.remove(keys[i]);
							}
						}
					}

				}
				totalSize += r.getMemorySize() + ENTRY_OVERHEAD;
				totalAccess += r.hits;
				cache.put(sql, r);
				entryCount++;
			}

			// Wakes a thread in acquire that is waiting on this monitor for the entry to be
			// filled.
			cache.notify();
		}

	}

	/**
	 * Looks up the cached rows for a statement, waiting while another thread is filling the entry.
	 * 
	 * @param sql --the statement text used as key
	 * @param skipCache --true to bypass the cache and return null
	 * @return the cached rows, or null
	 */
	protected ResultRows acquire(String sql, boolean skipCache)
	{
		ResultRows ret = null;
		Object o;
		while (true)
		{

			o = null;
			if (!skipCache)
			{
				// The loop repeats every 30 ms until rows arrive or the lookup returns null. The
				// skipCache path always returns null at once.
				o = cache.getOrPutTimed(sql, 2000);
			}
			if (o == null)
			{
				return ret;
			}
			else if (o instanceof ResultRows)
			{
				break; // found cached rows
			}
			else if (o instanceof ExpiryTime)// another thread is filling this entry, wait and retry
			{
				synchronized (cache)
				{
					try
					{
						// An interrupt ends the wait, and the caller gets null as on a cache miss.
						cache.wait(30);
					}
					catch (InterruptedException e)
					{
						return ret;
					}
				}
			}

		}

		
		// A hit resets entryCount, so the 1000 and 2000 limits in put count insertions since the
		// last hit.
		entryCount = 0;
		ret = (ResultRows) o;
		synchronized (cache)
		{
			ret.hits++;
			totalAccess++;
		}
		return ret;
	}

}
