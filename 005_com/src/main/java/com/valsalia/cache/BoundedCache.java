package com.valsalia.cache;

/**
 * Bounded cache; the number of entries can be limited to a given capacity.
 * The cache is implemented as a hashtable, which starts to clean up entries once
 * it holds more entries than that capacity. A hit counter is kept for every entry
 * and increased on every get-call; entries with few hits are evicted first.
 */
public class BoundedCache extends LongHashtable
{
	int capacity2;
	private int accessCount = 0;

	public BoundedCache(int sz, int capacity2)
	{
		super(sz);
		// Capacities below 100 are raised to 100, so the divisor in accessCount / capacity2 used
		// by put is never zero.
		if (capacity2 < 100) capacity2 = 100;
		this.capacity2 = capacity2;
	}

	/**
	 * Gets value object referred by key; if key not found return null.
	 */
	public synchronized Object get(long key) 
	{
		LongObjectEntry e;
		for (e = table[indexFor(key)]; e != null; e = e.next) 
		{
			if (e.key == key) 
			{
				// accessCount totals the hits of entries still in the table; remove and evict
				// subtract them again.
				accessCount++;
				((ChainEntry) e).hash++; // hit counter
				return e.value;
			}
		}
		return null;
	}

	/**
	 * Puts new object into cache; if the cache is full it is cleared, or entries
	 * with few hits are evicted first.
	 */
	public synchronized Object put(long key, Object value)
	{
		// Trimming runs before the insert and only once the table already holds more than
		// capacity2 entries.
		if (size() > capacity2)
		{
			// Fewer total hits than capacity2 means the average entry was hit less than once, so
			// the whole table is dropped.
			if (accessCount < capacity2) clear();
			else
			{
				// Threshold is the integer hit average; e.g. 450 hits with capacity2 200 evicts
				// entries with 2 or fewer hits.
				evict(accessCount / capacity2);
			}
		}

		//standard Hashtable-put
		LongObjectEntry e;
		int index = indexFor(key);
		for (e = table[index]; e != null; e = e.next)
		{
			if (e.key == key)
			{
				Object old = e.value;
				e.value = value;
				return old;
			}
		}

		if (count >= threshold)
		{
			// Rehash the table if the threshold is exceeded
			rehash();
			index = indexFor(key); // retrieve new index after expand...
		}

		// Creates the new entry.
		e = new ChainEntry(key, value, table[index]);
		table[index] = e;
		count++;
		return null;
	}

	/**
	 * Delete entry with given key
	 */
	public synchronized Object remove(long key)
	{
		if(count > 0)
		{
			int index = indexFor(key);
			LongObjectEntry e, prev;
			for (prev = null, e = table[index]; e != null;
				 prev = e, e = e.next) 
			{
				if (e.key == key) 
				{
					if (prev != null) prev.next = e.next;
					else table[index] = e.next;
					count--;
					Object oldValue = e.value;
					e.value = null;
					accessCount -= ((ChainEntry) e).hash; // remove its hits from the total
					return oldValue;
				}
			}
		}
		return null;
	}

	/**
	 * Removes all elements from hashtable.
	 */
	public synchronized void clear() {
		super.clear();
		accessCount = 0;
	}

	/**
	 * Unlinks entries with hits at or below diff. Kept entries are lowered by diff, so later
	 * rounds compare recent hits. accessCount drops by the same amounts.
	 */
	private void evict(int diff)
	{
		//evict objects with counts at or below diff
		for (int i = 0; i < table.length; i++)
		{
			LongObjectEntry previous = null;
			for (LongObjectEntry e = table[i]; e != null;)
			{
				ChainEntry current = (ChainEntry)e;
				if (current.hash <= diff)//entry eligible for eviction
				{
					//careful; first element !!!
					if(previous == null) table[i] = e.next;
					else previous.next = e.next;
					count--;
					accessCount -= current.hash; // remove its hits from the total
				}
				else
				{	//keep object
					current.hash -= diff;
					accessCount -= diff;
					// previous is the last kept entry, so each kept entry is relinked behind it
					// and removed ones are skipped.
					if (previous == null) previous = (table[i] = e);
					else
					{
						previous.next = e;
						previous = e;
					}
				}
				e = e.next;
			}
		}
	}
}
