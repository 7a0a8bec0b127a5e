package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Entries found by key, the one least recently found or added evicted first.
 */
public class EntryCache
{
	private final LinkedHashMap entries;

	public EntryCache(int capacity)
	{
		entries = new LinkedHashMap(capacity, 0.75f, true);
	}

	/** The entry with the probe's key, or null. */
	public CacheEntry find(CacheEntry probe)
	{
		return (CacheEntry) entries.get(probe);
	}

	public void add(CacheEntry entry)
	{
		entries.put(entry, entry);
	}

	/** Removes and returns the least recently used entry, or null when empty. */
	public CacheEntry evict()
	{
		Iterator it = entries.values().iterator();
		if (!it.hasNext())
		{
			return null;
		}
		CacheEntry entry = (CacheEntry) it.next();
		it.remove();
		return entry;
	}

	public int size()
	{
		return entries.size();
	}

	public void clear()
	{
		entries.clear();
	}
}
