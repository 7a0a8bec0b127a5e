/*
 * Maps long keys to objects with separate chaining: each table slot holds a singly linked list of
 * LongObjectEntry nodes, and indexFor picks the slot. put, get, containsKey and remove each walk
 * one chain. Once count reaches threshold, put calls rehash, which grows the table to twice plus
 * one and relinks every node. The overloads taking an int option first fold key and option into
 * one long via makeKey. Most public methods are synchronized.
 */
package com.valsalia.cache;

public class LongHashtable {
	protected transient LongObjectEntry[] table;
	protected transient int count;
	protected int threshold;
	private float loadFactor;
	private transient int capacity;

	public synchronized int size() {
		return this.count;
	}

	public LongHashtable(int initialCapacity, float loadFactor) {
		// Negative capacity falls back to 11 and zero to 1, so the table always has at least one
		// slot for the modulo in indexFor.
		if (initialCapacity < 0) {
			initialCapacity = 11;
		} else if (initialCapacity == 0) {
			initialCapacity = 1;
		}

		this.capacity = initialCapacity;

		if ((loadFactor <= 0.0F) || (Float.isNaN(loadFactor))) {
			loadFactor = 0.75F;
		}
		this.loadFactor = loadFactor;
		this.table = new LongObjectEntry[initialCapacity];
		// Truncated: 11 * 0.75 gives 8. Capacity 1 gives 0, so the first put already rehashes to 3
		// slots.
		this.threshold = ((int) (initialCapacity * loadFactor));
	}

	public LongHashtable(int initialCapacity) {
		this(initialCapacity, 0.75F);
	}

	public LongHashtable() {
		this(11, 0.75F);
	}

	protected void rehash() {
		int oldCapacity = this.table.length;
		LongObjectEntry[] oldTable = this.table;

		int newCapacity = oldCapacity * 2 + 1;
		LongObjectEntry[] newTable = new LongObjectEntry[newCapacity];

		this.threshold = ((int) (newCapacity * this.loadFactor));
		// The new table is installed before relinking because indexFor reads this.table.length.
		this.table = newTable;

		// Nodes are moved, not copied, and each is pushed onto the head of its new chain, so chain
		// order can reverse.
		for (int i = oldCapacity; i-- > 0;) {
			for (LongObjectEntry old = oldTable[i]; old != null;) {
				LongObjectEntry e = old;
				old = old.next;

				int index = indexFor(e.key);
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	public Object put(long key, int option, Object value) {
		return put(makeKey(key, option), value);
	}

	public synchronized Object put(long key, Object value) {
		int index = indexFor(key);
		for (LongObjectEntry e = this.table[index]; e != null; e = e.next) {
			if (e.key == key) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}

		// Only a new key can trigger growth. The index is recomputed because the table length
		// changed.
		if (this.count >= this.threshold) {
			rehash();
			index = indexFor(key);
		}

		LongObjectEntry e = new LongObjectEntry(key, value,
				this.table[index]);
		this.table[index] = e;
		this.count += 1;

		return null;
	}

	public synchronized void putAll(LongHashtable t) {
		for (int i = 0; i < t.table.length; i++)
			for (LongObjectEntry e = t.table[i]; e != null; e = e.next)
				put(e.key, e.value);
	}

	public synchronized void clear() {
		if (this.count > 0) {
			for (int i = this.table.length; --i >= 0;) {
				this.table[i] = null;
			}
			this.count = 0;
		}
	}

	public boolean containsKey(long key, int option) {
		return containsKey(makeKey(key, option));
	}

	public synchronized boolean containsKey(long key) {
		int index = indexFor(key);
		for (LongObjectEntry e = this.table[index]; e != null; e = e.next)
			if (e.key == key)
				return true;
		return false;
	}

	public Object get(long key, int option) {
		return get(makeKey(key, option));
	}

	/** Combines the low 31 bits of key and option into one long key, keeping both signs. */
	public long makeKey(long key, int option) {
		// For key 2 and option 1 this gives (2 << 32) | 1 = 8589934593. Option -1 fills all low 32
		// bits, and a negative key negates the whole value.
		long hash = (key & 0x7fffffffL) << 32;
		hash |= option & 0x7fffffff;
		if (option < 0)
			hash |= 0x80000000L;
		if (key < 0L) {
			hash = -hash;
		}
		return hash;
	}

	protected int indexFor(long key) {
		// The sign bit is masked off so the remainder is never negative; key -1 is taken as
		// Long.MAX_VALUE.
		return (int) ((key & 0x7fffffffffffffffL) % this.table.length);
	}

	public synchronized Object get(long key) {
		int index = indexFor(key);
		for (LongObjectEntry e = this.table[index]; e != null; e = e.next) {
			if (e.key == key) {
				return e.value;
			}
		}
		return null;
	}

	public Object remove(long key, int option) {
		return remove(makeKey(key, option));
	}

	public synchronized Object remove(long key) {
		if (this.count <= 0)
			return null;
		int index = indexFor(key);
		LongObjectEntry e = this.table[index];
		LongObjectEntry prev = null;
		while (e != null) {
			if (e.key == key) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					this.table[index] = e.next;
				}
				this.count -= 1;
				Object o = e.value;
				e.value = null;
				return o;
			}
			prev = e;
			e = e.next;
		}

		return null;
	}

	public synchronized Object[] values() {
		Object[] a = new Object[this.count];
		if (this.count > 0) {
			int index = 0;
			for (int i = 0; i < this.table.length; i++)
				for (LongObjectEntry e = this.table[i]; e != null; e = e.next)
					a[(index++)] = e.value;
		}
		return a;
	}

	public synchronized long[] keys() {
		// Keys come out in slot order, then chain order, and that order changes after a rehash.
		// values() walks the same order, so index i in both arrays belongs to the same entry while
		// the table is unchanged.
		long[] a = new long[this.count];
		if (this.count > 0) {
			int index = 0;
			for (int i = 0; i < this.table.length; i++)
				for (LongObjectEntry e = this.table[i]; e != null; e = e.next)
					a[(index++)] = e.key;
		}
		return a;
	}
}
