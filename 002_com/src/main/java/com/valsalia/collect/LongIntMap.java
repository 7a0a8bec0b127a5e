/*
 * Maps long keys to int values with a chained hash table. put, get and remove hash a key to a
 * bucket from its low 32 bits and walk that bucket's Entry chain. put grows the table through
 * rehash once count reaches threshold. Integer.MIN_VALUE is returned wherever a key or value is
 * absent, so a stored Integer.MIN_VALUE looks the same as a miss. Every public method is
 * synchronized on the map.
 */
package com.valsalia.collect;

/**
 * 
 * This class implements a hash table from long keys to int values
 */
public class LongIntMap {
	/**
	 * Bucket array; each slot heads a singly linked chain of entries whose keys hash to that
	 * index.
	 */
	private transient Entry table[];

	private transient int count;

	/**
	 * Entry count at which the next new key triggers rehash: table length times loadFactor,
	 * truncated.
	 */
	private int threshold;

	private float loadFactor;

	private transient int capacity;

	public synchronized int size() {
		return count;
	}

	public LongIntMap(int initialCapacity, float loadFactor) {
		super();
		// A negative capacity falls back to 11 and zero to 1. With capacity 1 the threshold is
		// (int)0.75 = 0, so the first put rehashes to 3 buckets with threshold 2.
		if (initialCapacity < 0)
			initialCapacity = 11;
		else if (initialCapacity == 0)
			initialCapacity = 1;
		capacity = initialCapacity;
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			loadFactor = 0.75f;
		this.loadFactor = loadFactor;
		Entry table[] = new Entry[initialCapacity];
		this.table = table;
		threshold = (int) ((float) initialCapacity * loadFactor);
	}

	public LongIntMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	private void rehash() {
		int oldCapacity = table.length;
		Entry oldMap[] = table;
		// The table grows to 2n+1 buckets, for example 11 to 23 with threshold (int)(23*0.75) =
		// 17. Existing entries are relinked at the head of their new chain, not copied.
		int newCapacity = oldCapacity * 2 + 1;

		Entry newMap[] = new Entry[newCapacity];

		threshold = (int) ((float) newCapacity * loadFactor);
		table = newMap;

		for (int i = oldCapacity; i-- > 0;) {
			for (Entry old = oldMap[i]; old != null;) {
				Entry e = old;
				old = old.next;
				// The index masks the sign bit off the low 32 bits of the key, so keys that differ
				// only in their high 32 bits, such as 5 and 5 + 2^32, share a bucket.
				int index = ((int) e.key & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}
		}
	}

	public synchronized int put(long key, int value) {
		int index = ((int) key & 0x7FFFFFFF) % table.length;
		for (Entry e = table[index]; e != null; e = e.next) {
			if (e.key == key) {
				int old = e.value;
				e.value = value;
				return old;
			}
		}
		// Replacing an existing key returns above without growth. Only a new key is checked
		// against threshold, and the index is recomputed because the table length has changed.
		if (count >= threshold) {
			rehash();
			index = ((int) key & 0x7FFFFFFF) % table.length;
		}
		Entry e;
		e = new Entry(key, value, table[index]);
		table[index] = e;
		count++;
		return Integer.MIN_VALUE;
	}

	public synchronized void putAll(LongIntMap map) {
		for (int i = 0; i < map.table.length; i++) {
			for (Entry e = map.table[i]; e != null; e = e.next)
				put(e.key, e.value);
		}
	}

	public synchronized void clear() {
		if (count > 0) {
			for (int i = table.length; --i >= 0;)
				table[i] = null;
			count = 0;
		}
	}

	public synchronized int get(long key) {
		if (count > 0) {
			int index = ((int) key & 0x7FFFFFFF) % table.length;
			for (Entry e = table[index]; e != null; e = e.next) {
				if (e.key == key)
					return e.value;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * If the value is also stored under itself as a key, that key is returned. Otherwise the first
	 * entry in bucket order with a matching value wins, and Integer.MIN_VALUE means none.
	 */
	public synchronized long keyFor(int value) {
		if (get(value) == value)
			return value;
		for (int i = 0; i < table.length; i++) {
			for (Entry e = table[i]; e != null; e = e.next) {
				if (e.value == value)
					return e.key;
			}
		}
		return Integer.MIN_VALUE;
	}

	public synchronized int remove(long key) {
		int index = ((int) key & 0x7FFFFFFF) % table.length;
		Entry f = table[index];
		Entry prev = null;
		for (Entry e = f; e != null; e = e.next) {
			if (e.key == key) {
				if (prev != null)
					prev.next = e.next;
				else
					table[index] = e.next;
				count--;
				return e.value;
			}
			prev = e;
		}
		return Integer.MIN_VALUE;
	}

	public synchronized long[] keys() {
		long a[] = new long[count];
		if (count > 0) {
			int j = 0;
			for (int i = 0; i < table.length; i++) {
				for (Entry e = table[i]; e != null; e = e.next) {
					a[j++] = e.key;
				}
			}
		}
		return a;
	}

	public synchronized int[] values() {
		int a[] = new int[count];
		if (count > 0) {
			int j = 0;
			for (int i = 0; i < table.length; i++) {
				for (Entry e = table[i]; e != null; e = e.next) {
					a[j++] = e.value;
				}
			}
		}
		return a;
	}

	/**
	 * Each value is replaced by map[value], so every stored value must be a valid index into map,
	 * or the walk stops partway with an ArrayIndexOutOfBoundsException.
	 */
	public synchronized void remapValues(int map[]) {
		for (int i = 0; i < table.length; i++) {
			for (Entry e = table[i]; e != null; e = e.next)
				e.value = map[e.value];
		}
	}
}
