package com.valsalia.global;

/** A hash table mapping int keys to objects.
 */
public class IntHashTable {

	/**
	 * Each bucket is a singly linked chain of entries; the int key itself is stored as the entry's
	 * hash.
	 */
	protected transient HashEntry table[];

	/** The total number of mappings in the hash table. */
	protected transient int count;

	public synchronized int size() {
		return this.count;
	}

	/**
	 * The table is rehashed when its size exceeds this threshold.  (The
	 * value of this field is (int)(capacity * loadFactor).)
	 */
	private int threshold;

	/** The load factor for the hash table. */
	private float loadFactor;

	private transient int capacity;

	/** Constructs a new, empty hashtable with the specified capacity and the specified load factor.
	 */
	public IntHashTable(int initialCapacity, float loadFactor) {
		// A negative capacity becomes 11 and zero becomes 1. The table length is never 0, so the
		// modulo in the lookups never divides by zero.
		if (initialCapacity < 0)
			initialCapacity = 11;
		else if (initialCapacity == 0)
			initialCapacity = 1;
		this.capacity = initialCapacity;

		// A non-positive or NaN load factor falls back to 0.75.
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			loadFactor = (float)0.75;
		this.loadFactor = loadFactor;

		this.table = new HashEntry[initialCapacity];
		// Default example: capacity 11 with a load factor of 0.75 gives a threshold of 8.
		this.threshold = (int)(initialCapacity * loadFactor);
	}

	/** Constructs a new, empty hashtable with the specified capacity
	 */
	public IntHashTable(int initialCapacity) {
		this(initialCapacity, (float)0.75);
	}

	/**  Constructs a new, empty hashtable with a default capacity
	 */
	public IntHashTable() {
		this(11, (float)0.75);
	}

	/**
	 * Rehashes the contents of the hashtable into a hashtable with a
	 * larger capacity.  This method is called automatically when the
	 * number of keys in the hashtable exceeds this hashtable's capacity
	 * and load factor.
	 */
	private void rehash() {
		int oldCapacity = this.table.length;
		HashEntry[] oldTable = this.table;

		// Capacity grows to 2n + 1: 11 becomes 23, and the threshold becomes 17.
		int newCapacity = oldCapacity * 2 + 1;
		HashEntry[] newTable = new HashEntry[newCapacity];

		this.threshold = (int)(newCapacity * loadFactor);
		this.table = newTable;

		HashEntry old, e;
		int index;

		// Entries are relinked rather than copied, and each chain comes out in reverse order in
		// its new bucket.
		for (int i = oldCapacity; i-- > 0;)
			for (old = oldTable[i]; old != null;) {
				e = old;
				old = old.next;
				// Masking the sign bit keeps the index non-negative; key -1 masks to
				// Integer.MAX_VALUE before the modulo.
				index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
	}

	/** Puts the specified element into the IntHashTable, using the specified key.
	 */
	public synchronized Object put(int key, Object value) {
		// Makes sure the key is not already in the hashtable.
		int index = (key & 0x7FFFFFFF) % this.table.length;

		// A key matches only when it is the same int, since the key itself is stored as the hash.
		for (HashEntry e = this.table[index]; e != null; e = e.next) {
			if (e.hash == key) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}

		// The size check happens only when a new key is added. The index is recomputed because
		// rehash changed the table length.
		if (this.count >= this.threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			index = (key & 0x7FFFFFFF) % this.table.length;
		}

		// Creates the new entry.
		HashEntry e = new HashEntry(key, value, this.table[index]);
		this.table[index] = e;
		this.count++;
		return null;
	}

	/** Copies all of the mappings from the specified table to this one
	 */
	public synchronized void putAll(IntHashTable t) {
		for (int i = 0; i < t.table.length; i++) {
			for (HashEntry e = t.table[i]; e != null; e = e.next) {
				put(e.hash, e.value);
			}
		}
	}

	/** Clears this hashtable so that it contains no keys.
	 */
	public synchronized void clear() {
		// The table keeps its current capacity; only the chains are dropped.
		if (this.count > 0) {
			for (int i = table.length; --i >= 0; )
				table[i] = null;
			this.count = 0;
		}
	}

	/** Tests if the specified int is a key in this hashtable.
	 */
	public synchronized boolean containsKey(int key) {
		int index = (key & 0x7FFFFFFF) % this.table.length;

		for (HashEntry e = this.table[index]; e != null; e = e.next)
			if (e.hash == key) {
				return true;
			}

		return false;
	}

	/* Returns the value to which the specified key is mapped in this hashtable.
	 */
	public synchronized Object get(int key) {
		int index = (key & 0x7FFFFFFF) % this.table.length;

		for (HashEntry e = this.table[index]; e != null; e = e.next) {
			if (e.hash == key) {
				return e.value;
			}
		}

		return null;
	}

	/** Removes the key (and its corresponding value) from this
	 * hashtable. This method does nothing if the key is not in the hashtable.
	 */
	public synchronized Object remove(int key) {
		int index = (key & 0x7FFFFFFF) % this.table.length;

		HashEntry e;
		HashEntry prev;

		for (e = this.table[index], prev = null;
			e != null;
			prev = e, e = e.next) {
			if (e.hash == key) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					this.table[index] = e.next;
				}

				this.count--;
				Object oldValue = e.value;
				// The removed entry's value is cleared so the detached entry no longer holds it.
				e.value = null;
				return oldValue;
			}
		}

		return null;
	}

	/** Returns an array of the values contained in this hashtable.
	 */
	public synchronized Object[] values() {
		// The order follows bucket and chain order. Keys and values from separate calls line up
		// only if the table was not changed in between.
		Object values[] = new Object[this.count];
		if (this.count > 0) {
			for (int i = 0, index = 0; index < table.length; index++)
				for (HashEntry e = table[index]; e != null; e = e.next)
					values[i++] = e.value;
		}
		return values;
	}

	/** Returns an array of the keys contained in this hashtable
	 */
	public synchronized int[] keys() {
		int keys[] = new int[this.count];
		if (this.count > 0) {
			for (int i = 0, index = 0; index < table.length; index++)
				for (HashEntry e = table[index]; e != null; e = e.next)
					keys[i++] = e.hash;
		}
		return keys;
	}
}
