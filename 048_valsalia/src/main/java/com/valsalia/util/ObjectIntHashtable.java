/*
 * Maps Object keys to int values with the same chained, rehash-on-threshold scheme as the object
 * table, reusing ObjectHashtable.hashOf and keysEqual so the ignoreCase rules match.
 * Integer.MIN_VALUE is returned for a missing key and for a fresh insert, so it cannot be told
 * apart from a stored MIN_VALUE. keys() and values() walk buckets in the same order, so position i
 * of each array belongs to the same entry as long as nothing changes between the two calls.
 */
package com.valsalia.util;

public class ObjectIntHashtable
{
	private transient IndexedNode[] table;
	private transient int count;
	private int threshold;
	private float loadFactor;
	private transient int modCount = 0;
	private boolean ignoreCase;

	public synchronized int getCount()
	{
		return this.count;
	}

	public ObjectIntHashtable(int initialCapacity, float loadFactor, boolean ignoreCase)
	{
		// A negative capacity falls back to 11, and zero becomes 1 so bucket lookup never divides
		// by zero.
		if (initialCapacity < 0)
			initialCapacity = 11;
		else if (initialCapacity == 0)
			initialCapacity = 1;
		if (loadFactor <= 0.0F || Float.isNaN(loadFactor))
			loadFactor = 0.75F;
		this.loadFactor = loadFactor;
		this.table = new IndexedNode[initialCapacity];
		this.threshold = (int) (initialCapacity * loadFactor);
		this.ignoreCase = ignoreCase;
	}

	public ObjectIntHashtable(int initialCapacity, boolean ignoreCase)
	{
		this(initialCapacity, 0.75F, ignoreCase);
	}

	private void rehash()
	{
		int oldCapacity = this.table.length;
		IndexedNode oldTable[] = this.table;
		int newCapacity = oldCapacity * 2 + 1;
		IndexedNode newTable[] = new IndexedNode[newCapacity];
		this.modCount++;
		this.threshold = (int) (newCapacity * this.loadFactor);
		this.table = newTable;
		int i = oldCapacity;
		// Entries are relinked head-first into buckets of the new table, which has twice the old
		// length plus one; each chain's order is reversed.
		do
		{
			if (--i < 0)
			{
				break;
			}
			for (IndexedNode old = oldTable[i]; old != null;)
			{
				IndexedNode e = old;
				old = old.next;
				// Rehashing uses the stored key hash, not the mapped int.
				int index = (e.index & 0x7fffffff) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		} while (true);
	}

	// In IndexedNode, "index" holds the key's hash, "value" the key and "hash" the mapped int.
	public synchronized int put(Object key, int value)
	{
		int hash = ObjectHashtable.hashOf(key, this.ignoreCase);
		int index = (hash & 0x7fffffff) % this.table.length;
		IndexedNode e;
		for (e = this.table[index]; e != null; e = e.next)
		{
			if (e.index == hash && ObjectHashtable.keysEqual(e.value, key, this.ignoreCase))
			{
				int old = e.hash;
				e.hash = value;
				return old;
			}
		}
		this.modCount++;
		// Growth is checked before linking the new node, so the bucket index is recomputed
		// afterwards for the larger table.
		if (this.count >= this.threshold)
		{
			this.rehash();
			index = (hash & 0x7fffffff) % this.table.length;
		}
		e = new IndexedNode(hash, key, value, this.table[index]);
		this.table[index] = e;
		this.count++;
		return Integer.MIN_VALUE;
	}

	public synchronized void clear()
	{
		this.modCount++;
		int i = this.table.length;
		while (--i >= 0)
		{
			this.table[i] = null;
		}
		this.count = 0;
	}

	public synchronized int get(Object key)
	{
		int hash = ObjectHashtable.hashOf(key, this.ignoreCase);
		int index = (hash & 0x7fffffff) % this.table.length;
		for (IndexedNode e = this.table[index]; e != null; e = e.next)
			if (e.index == hash && ObjectHashtable.keysEqual(e.value, key, this.ignoreCase))
				return e.hash;

		return Integer.MIN_VALUE;
	}

	public synchronized int remove(Object key)
	{
		int hash = ObjectHashtable.hashOf(key, this.ignoreCase);
		int index = (hash & 0x7fffffff) % this.table.length;
		IndexedNode e = this.table[index];
		for (IndexedNode prev = null; e != null; e = e.next)
		{
			if (e.index == hash && ObjectHashtable.keysEqual(e.value, key, this.ignoreCase))
			{
				this.modCount++;
				if (prev != null)
				{
					prev.next = e.next;
				}
				else
				{
					this.table[index] = e.next;
				}
				this.count--;
				return e.hash;
			}
			prev = e;
		}
		return Integer.MIN_VALUE;
	}

	public synchronized Object[] keys()
	{
		Object[] returnKeys = new Object[this.count];
		int idx = 0;
		for (int i = 0; i < this.table.length; i++)
		{
			IndexedNode entry = this.table[i];
			while (entry != null)
			{
				returnKeys[idx++] = entry.value;
				entry = entry.next;
			}
		}
		return returnKeys;
	}

	public synchronized int[] values()
	{
		int[] retVal = new int[this.count];
		int i = 0;
		for (int j = 0; j < this.table.length; j++)
		{
			IndexedNode entry = this.table[j];
			while (entry != null)
			{
				retVal[i++] = entry.hash;
				entry = entry.next;
			}
		}
		return retVal;
	}

	/**
	 * Every value v is replaced by mapping[v], so each stored value must be a valid index into
	 * mapping. With mapping [4,9] and a value of 1, the value becomes 9.
	 */
	public synchronized void replaceValues(int[] mapping)
	{
		for (int i = 0; i < this.table.length; i++)
		{
			IndexedNode entry = this.table[i];
			while (entry != null)
			{
				entry.hash = mapping[entry.hash];
				entry = entry.next;
			}
		}
	}
}
