/*
 * Maps primitive long keys to object values in a synchronized hash table whose buckets are chains
 * of LongEntry. put, get, containsKey and remove all pick a bucket from the low 31 bits of the key
 * modulo the table length, then walk that chain comparing keys with ==. put grows the table
 * through rehash only when it adds a new key after count has reached threshold. keys and values
 * copy the entries into arrays sized by count, in bucket order.
 */
package com.valsalia.global;

public class LongObjectMap {
	protected transient LongEntry table[];
	protected transient int count;

	private int threshold;
	private float loadFactor;
	private transient int capacity;

	public synchronized int size() {
		return this.count;
	}

	/**
	 * A negative capacity becomes 11 and zero becomes 1, so the modulo in lookups never divides by
	 * zero; a non-positive or NaN load factor falls back to 0.75.
	 */
	public LongObjectMap(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0) {
			initialCapacity = 11;
		} else if (initialCapacity == 0) {
			initialCapacity = 1;
		}
		this.capacity = initialCapacity;
		if ((loadFactor <= 0.0f) || (Float.isNaN(loadFactor))) {
			loadFactor = 0.75f;
		}
		this.loadFactor = loadFactor;
		this.table = new LongEntry[initialCapacity];
		// The product is truncated: 11 slots at 0.75 give threshold 8, while capacity 1 gives
		// threshold 0, so the first put grows the table to 3.
		this.threshold = (int) (initialCapacity * loadFactor);
	}

	public LongObjectMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	public LongObjectMap() {
		this(11, 0.75f);
	}

	private void rehash() {
		int oldCapacity = this.table.length;
		LongEntry[] oldMap = this.table;

		int newCapacity = oldCapacity * 2 + 1;
		LongEntry[] newMap = new LongEntry[newCapacity];

		this.threshold = (int) (newCapacity * this.loadFactor);
		this.table = newMap;

		// Visits old buckets from the last index down to 0 and prepends each entry to its new
		// chain, so chain order is not kept across a resize.
		int i = oldCapacity;
		do {
			int j = i - 1;
			if (i <= 0) {
				break;
			}
			for (LongEntry old = oldMap[j]; old != null;) {
				LongEntry e = old;
				old = old.next;

				int index = (int) (e.key & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}
			i = j;
		} while (true);
	}

	/**
	 * A null return means either that the key was new or that it held null.
	 */
	public synchronized Object put(long key, Object value) {
		// Only bits 0 to 30 of the key are used: 0x100000005 masks to 5 and shares slot 5 of an
		// 11-slot table with key 5.
		int index = (int) (key & 0x7FFFFFFF) % this.table.length;

		for (LongEntry e = this.table[index]; e != null; e = e.next) {
			if (e.key == key) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}

		// Tested only for a new key and before inserting, so replacing a value never resizes; the
		// index is recomputed because the table length has changed.
		if (this.count >= this.threshold) {
			rehash();
			index = (int) (key & 0x7FFFFFFF) % this.table.length;
		}

		LongEntry e = new LongEntry(key, value, this.table[index]);
		this.table[index] = e;
		this.count += 1;

		return null;
	}

	public synchronized void putAll(LongObjectMap map) {
		for (int i = 0; i < map.table.length; i++)
			for (LongEntry e = map.table[i]; e != null; e = e.next)
				put(e.key, e.value);
	}

	public synchronized void clear() {
		if (this.count > 0) {
			LongEntry[] tab = this.table;
			for (int index = tab.length; --index >= 0;)
				tab[index] = null;
			this.count = 0;
		}
	}

	public synchronized boolean containsKey(long key) {
		int index = (int) (key & 0x7FFFFFFF) % this.table.length;
		for (LongEntry e = this.table[index]; e != null; e = e.next) {
			if (e.key == key)
				return true;
		}
		return false;
	}

	public synchronized Object get(long key) {
		int index = (int) (key & 0x7FFFFFFF) % this.table.length;
		for (LongEntry e = this.table[index]; e != null; e = e.next) {
			if (e.key == key) {
				return e.value;
			}
		}
		return null;
	}

	public synchronized Object remove(long key) {
		int index = (int) (key & 0x7FFFFFFF) % this.table.length;
		LongEntry e = this.table[index];
		for (LongEntry prev = null; e != null; e = e.next) {
			if (e.key == key) {
				if (prev != null)
					prev.next = e.next;
				else {
					this.table[index] = e.next;
				}
				this.count -= 1;
				Object oldValue = e.value;
				e.value = null;
				return oldValue;
			}
			prev = e;
		}

		return null;
	}

	public synchronized Object[] values() {
		Object[] result = new Object[this.count];
		if (this.count > 0) {
			int j = 0;
			for (int i = 0; i < this.table.length; i++)
				for (LongEntry e = this.table[i]; e != null; e = e.next)
					result[(j++)] = e.value;
		}
		return result;
	}

	public synchronized long[] keys() {
		long[] result = new long[this.count];
		if (this.count > 0) {
			int j = 0;
			for (int i = 0; i < this.table.length; i++)
				for (LongEntry e = this.table[i]; e != null; e = e.next)
					result[(j++)] = e.key;
		}
		return result;
	}
}
