/*
 * Implements a chained hash table from Object keys to Object values, with buckets chosen as the
 * sign-cleared hash modulo the table length. When ignoreCase is set, String keys hash on their
 * upper-cased characters and compare with equalsIgnoreCase, so keys differing only in case share
 * an entry. The static hashOf and keysEqual are also used by the int-valued table. A put that adds
 * a new key first rehashes into a table of twice the length plus one once count reaches the
 * threshold.
 */
package com.valsalia.util;

public class ObjectHashtable
{
	private transient HashEntry[] table;
	private transient int count;
	private int threshold;
	private float loadFactor;
	private transient int modCount = 0;
	private boolean ignoreCase;

	protected final static int hashOf(Object key, boolean ignoreCase)
	{
		// The ignore-case path is checked before the null check; a null key hashes to 0.
		if (ignoreCase && key instanceof String)
		{
			return hashIgnoreCase((String) key);
		}
		else if (key == null)
		{
			return 0;
		}
		return key.hashCode();
	}

	protected final static boolean keysEqual(Object key, Object obj, boolean ignoreCase)
	{
		if (ignoreCase && key instanceof String && obj instanceof String)
		{
			return ((String) key).equalsIgnoreCase((String) obj);
		}
		else if (key == null)
		{
			return obj == null;
		}
		return key.equals(obj);
	}

	private final static int hashIgnoreCase(String s)
	{
		int sum = 0;
		for (int i = 0; i < s.length(); i++)
		{
			// Upper-casing each char makes, for example, "ab" and "AB" produce the same sum.
			sum = sum * 31 + Character.toUpperCase(s.charAt(i));
		}
		return sum;
	}

	public synchronized int getCount()
	{
		return this.count;
	}

	public ObjectHashtable(int initialCapacity, float loadFactor, boolean ignoreCase)
	{
		// A negative capacity falls back to 11, and zero becomes 1 so the modulo in bucket lookup
		// never divides by zero.
		if (initialCapacity < 0)
			initialCapacity = 11;
		else if (initialCapacity == 0)
			initialCapacity = 1;
		if (loadFactor <= 0.0F || Float.isNaN(loadFactor))
			loadFactor = 0.75F;
		this.loadFactor = loadFactor;
		this.table = new HashEntry[initialCapacity];
		// Example: capacity 11 with load 0.75 gives a threshold of 8.
		this.threshold = (int) (initialCapacity * loadFactor);
		this.ignoreCase = ignoreCase;
	}

	public ObjectHashtable(int initialCapacity, boolean ignoreCase)
	{
		this(initialCapacity, 0.75F, ignoreCase);
	}

	private void rehash()
	{
		int oldCapacity = this.table.length;
		HashEntry oldTable[] = this.table;
		int newCapacity = oldCapacity * 2 + 1;
		HashEntry newTable[] = new HashEntry[newCapacity];
		this.modCount++;
		this.threshold = (int) (newCapacity * this.loadFactor);
		this.table = newTable;
		// Walks old buckets from last to first and pushes each entry onto the head of its new
		// bucket, reusing the entry objects. This reverses the order within a chain.
		int i = oldCapacity;
		do
		{
			if (--i < 0)
			{
				break;
			}
			for (HashEntry old = oldTable[i]; old != null;)
			{
				HashEntry e = old;
				old = old.next;
				// Clearing the sign bit keeps the index non-negative for negative hashes.
				int index = (e.hash & 0x7fffffff) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		} while (true);
	}

	public synchronized Object put(Object key, Object value)
	{
		int hash = ObjectHashtable.hashOf(key, this.ignoreCase);
		int index = (hash & 0x7fffffff) % this.table.length;
		HashEntry e;
		for (e = this.table[index]; e != null; e = e.next)
		{
			// The stored hash is compared first, so keysEqual runs only on hash matches.
			if (e.hash == hash && ObjectHashtable.keysEqual(e.key, key, this.ignoreCase))
			{
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		this.modCount++;
		// The check runs before inserting, so with threshold 8 the ninth new key triggers growth
		// to 23 buckets. The index must then be recomputed for the new length.
		if (this.count >= this.threshold)
		{
			this.rehash();
			index = (hash & 0x7fffffff) % this.table.length;
		}
		e = new HashEntry(hash, key, value, this.table[index]);
		this.table[index] = e;
		this.count++;
		return null;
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

	public synchronized Object get(Object key)
	{
		int hash = ObjectHashtable.hashOf(key, this.ignoreCase);
		int index = (hash & 0x7fffffff) % this.table.length;
		for (HashEntry e = this.table[index]; e != null; e = e.next)
			if (e.hash == hash && ObjectHashtable.keysEqual(e.key, key, this.ignoreCase))
				return e.value;
		return null;
	}

	public synchronized Object remove(Object key)
	{
		int hash = ObjectHashtable.hashOf(key, this.ignoreCase);
		int index = (hash & 0x7fffffff) % this.table.length;
		HashEntry e = this.table[index];
		for (HashEntry prev = null; e != null; e = e.next)
		{
			// prev tracks the predecessor so the entry can be unlinked mid-chain, or from the
			// bucket head when prev is null.
			if (e.hash == hash && ObjectHashtable.keysEqual(e.key, key, this.ignoreCase))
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
				Object val = e.value;
				e.value = null;
				return val;
			}
			prev = e;
		}
		return null;
	}

	/**
	 * Values come out in bucket order, and within a bucket from head to tail, not in insertion
	 * order.
	 */
	public synchronized Object[] values()
	{
		Object[] retVal = new Object[this.count];
		int i = 0;
		for (int j = 0; j < this.table.length; j++)
		{
			HashEntry entry = this.table[j];
			while (entry != null)
			{
				retVal[i++] = entry.value;
				entry = entry.next;
			}
		}
		return retVal;
	}
}
