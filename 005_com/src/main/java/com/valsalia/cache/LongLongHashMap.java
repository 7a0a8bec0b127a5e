package com.valsalia.cache;

/**
 * A simple hashtable mapping long keys to long values
 * without allocating Long objects.
 */
public class LongLongHashMap
{
	private transient LongLongEntry[] buckets;
	private transient int size;
	private int threshold;
	private float loadFactor;
	private transient int capacity;

	public synchronized int size()
	{
		return size;
	}

	/**
	 * Constructs a new hashtable with a given initial capacity and load factor
	 */
	public LongLongHashMap(int initialCapacity, float loadFactor)
	{
		super();

		// A negative capacity falls back to 11 and zero to 1, so bucketIndex never takes a
		// remainder by zero.
		if (initialCapacity < 0)
		{
			initialCapacity = 11;
		}
		else if (initialCapacity == 0)
		{
			initialCapacity = 1;
		}
		this.capacity = initialCapacity;

		// NaN and non-positive load factors fall back to 0.75.
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
		{
			loadFactor = .75f;
		}
		this.loadFactor = loadFactor;

		buckets = new LongLongEntry[initialCapacity];
		// E.g. capacity 11 at 0.75 gives threshold 8; capacity 1 gives threshold 0, so the first
		// put rehashes to 3 buckets.
		threshold = (int) (initialCapacity * loadFactor);
	}

	/**
	 * Constructs a new, empty hashtable
	 */
	public LongLongHashMap(int size)
	{
		this(size, 0.75f);
	}

	private void rehash()
	{
		int oldCapacity = buckets.length;
		LongLongEntry[] oldBuckets = buckets;

		// Sizes stay odd: 11 grows to 23, then 47.
		int newCapacity = oldCapacity * 2 + 1;
		LongLongEntry[] newBuckets = new LongLongEntry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);

		// buckets must point at the new array before the loop, because bucketIndex reads
		// buckets.length.
		buckets = newBuckets;

		// Nodes are moved, not copied; each is relinked at the head of its new chain.
		for (int i = oldCapacity; i-- > 0;)
		{
			for (LongLongEntry old = oldBuckets[i], e; old != null;)
			{

				e = old;
				old = old.next;

				int index = bucketIndex(e.key);
				e.next = newBuckets[index];
				newBuckets[index] = e;
			}
		}
	}

	/**
	 * Puts given value for key; if a value already exists for key, it is replaced
	 * and RETURNED. If there was no value for key, Long.MIN_VALUE is returned.
	 */
	public synchronized long put(long key, long value)
	{
		LongLongEntry e;
		int index = bucketIndex(key);

		// check if object already present
		for (e = buckets[index]; e != null; e = e.next)
		{
			if (e.key == key)
			{
				long old = e.value;
				e.value = value;
				return old;
			}
		}

		// check if expand needed
		if (size >= threshold)
		{
			// Rehash the table if the threshold is exceeded
			rehash();
			index = bucketIndex(key); // retrieve new index after expand...
		}

		// create new entry
		e = new LongLongEntry(key, value, buckets[index]);
		buckets[index] = e;

		size++;
		// Long.MIN_VALUE can also be stored, so this return alone does not prove the key was
		// absent; the same holds for get and remove.
		return Long.MIN_VALUE;
	}

	/**
	 * Copies each pair through put, so keys already present take sht's values.
	 */
	public synchronized void putAll(LongLongHashMap sht)
	{
		for (int i = 0; i < sht.buckets.length; i++)
		{
			for (LongLongEntry e = sht.buckets[i]; e != null; e = e.next)
			{
				put(e.key, e.value);
			}
		}
	}

	/**
	 * Removes all elements from hashtable.
	 */
	public synchronized void clear()
	{
		if (size > 0)
		{
			for (int i = buckets.length; --i >= 0;)
			{
				//clear all buckets
				buckets[i] = null;
			}
			size = 0;
		}
	}

	private int bucketIndex(long key)
	{
		// Masking the sign bit keeps the remainder non-negative; e.g. key -1 maps to
		// Long.MAX_VALUE % buckets.length.
		return (int) ((key & 0x7fffffffffffffffl) % buckets.length);
	}

	/**
	 * Gets the object associated with the specified key in the hashtable.
	 * Returns Long.MIN_VALUE if key not found.
	 */
	public synchronized long get(long key)
	{
		if (size > 0)
		{
			LongLongEntry e;
			for (e = buckets[bucketIndex(key)]; e != null; e = e.next)
			{
				if (e.key == key)
				{
					return e.value;
				}
			}
		}
		return Long.MIN_VALUE;
	}
	
	/**
	 * Tries fid as its own key first, then scans every entry for the value fid and returns the
	 * first key found in bucket order.
	 */
	public synchronized long getKeyByValue(int fid)
	{
		if (get(fid) == fid)
		{
			return fid;
		}
		else
		{
			for (int i = 0; i < buckets.length; i++)
			{
				for (LongLongEntry e = buckets[i]; e != null; e = e.next)
				{
					if (e.value == fid) return e.key;
				}
			}
		}
		return Long.MIN_VALUE;
	}

	/**
	 * Removes the key-value pair, identified by key, from the hashtable
	 * and returns the removed value. Returns the removed value or Long.MIN_VALUE
	 * if key not found.
	 */
	public synchronized long remove(long key)
	{
		LongLongEntry e, prev;
		int index = bucketIndex(key);
		for (e = buckets[index], prev = null; e != null; prev = e, e = e.next)
		{
			if (e.key == key)
			{
				if (prev != null)
				{
					prev.next = e.next;
				}
				else
				{
					buckets[index] = e.next;
				}
				size--;
				long oldValue = e.value;
				return oldValue;
			}
		}
		return Long.MIN_VALUE;
	}

	/**
	 * Returns an array with all keys within the hashtable.
	 */
	public synchronized long[] keys()
	{
		// Both keys() and values() fill in bucket order, so their positions line up while the map
		// is not changed between the calls.
		long[] list = new long[size];
		if (size > 0)
		{
			int index = 0;
			for (int i = 0; i < buckets.length; i++)
			{
				for (LongLongEntry e = buckets[i]; e != null; e = e.next)
				{
					list[index++] = e.key;
				}
			}
		}
		return list;
	}

	/**
	 * Returns an array with all values within the hashtable
	 */
	public synchronized long[] values()
	{
		long[] list = new long[size];
		if (size > 0)
		{
			int index = 0;
			for (int i = 0; i < buckets.length; i++)
			{
				for (LongLongEntry e = buckets[i]; e != null; e = e.next)
				{
					list[index++] = e.value;
				}
			}
		}
		return list;
	}
}
