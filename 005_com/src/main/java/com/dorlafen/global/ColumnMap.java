package com.dorlafen.global;

/**
 * Maps Object keys to integers.
 */
public class ColumnMap implements CacheEntry {

	/**
	 * Each element maps to its array position, and for duplicate elements the last position wins.
	 * A null table gives an empty map.
	 */
	static public ColumnMap of(Object[] table) {
		return of(table, false);
	}

	static public ColumnMap of(Object[] table, boolean ignoreCase) {
		return ofRange(table, 0, table == null ? 0 : table.length, ignoreCase);
	}

	static public ColumnMap ofRange(Object[] table, int offsetFrom, int len) {
		return ofRange(table, offsetFrom, len, false);
	}

	/**
	 * Stored values are absolute positions in table, not offsets from offsetFrom: ofRange(t, 2, 3)
	 * maps t[2], t[3], t[4] to 2, 3, 4.
	 */
	static public ColumnMap ofRange(Object[] table, int offsetFrom, int len, boolean ignoreCase) {
		ColumnMap map = new ColumnMap(len + 16, ignoreCase);
		int end = len + offsetFrom;
		for (int i = offsetFrom; i < end; i++) {
			map.put(table[i], i);
		}
		return map;
	}

	/**
	 * The hash table data.
	 */
	transient private SlotEntry table[];

	/**
	 * The total number of entries in the hash table.
	 */
	transient private int count;

	/**
	 * Rehashes the content of the table into a bigger table. This method is
	 * called automatically when the hashtable's size reaches the threshold.
	 */
	private void rehash() {
		int oldCapacity = table.length;
		SlotEntry oldMap[] = table;

		// Capacity grows to 2n+1, for example 11 to 23 with threshold 17 at load factor 0.75.
		// Every entry is re-bucketed because its index depends on the table length.
		int newCapacity = oldCapacity * 2 + 1;
		SlotEntry newMap[] = new SlotEntry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		table = newMap;

		for (int i = oldCapacity; i-- > 0;) {
			for (SlotEntry old = oldMap[i]; old != null;) {
				SlotEntry e = old;
				old = old.next;

				// Clearing the sign bit keeps the index non-negative for negative hashes.
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}
		}
	}

	/**
	 * Maps the specified <code>key</code> to the specified <code>value</code>
	 * in this map. The value can be retrieved by calling the <code>get</code>
	 * method with a key that is equal to the original key.
	 * 
	 * @param key
	 *            the hashtable key.
	 * @param value
	 *            the value.
	 * @return the previous value of the specified key in this hashtable, or
	 *         <code>Integer.MIN_VALUE</code> if it did not have one.
	 */
	synchronized public int put(Object key, int value) {
		// Integer.MIN_VALUE is the no-mapping result here and in get, getOrPut and remove, so a
		// stored MIN_VALUE cannot be told apart from absence. An existing key keeps its stored key
		// object and only the value is replaced.
		int hash = hashOf(key);
		int index = (hash & 0x7FFFFFFF) % table.length;
		for (SlotEntry e = table[index]; e != null; e = e.next) {
			if ((e.hash == hash)
					&& ValueConverter.valuesEqual(e.key, key, ignoreCase)) {
				int old = e.index;
				e.index = value;
				return old;
			}
		}

		// Growth is checked only when a new key is added, and the index must be recomputed because
		// the table length changed.
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();

			index = (hash & 0x7FFFFFFF) % table.length;
		}

		// Creates the new entry.
		SlotEntry e = new SlotEntry(hash, key, value, table[index]);
		table[index] = e;
		count++;
		return Integer.MIN_VALUE;
	}

	/**
	 * Unlike put, an existing value is returned and left unchanged; a new key still returns
	 * Integer.MIN_VALUE rather than value.
	 */
	synchronized public int getOrPut(Object key, int value) {
		int hash = hashOf(key);
		int index = (hash & 0x7FFFFFFF) % table.length;
		for (SlotEntry e = table[index]; e != null; e = e.next) {
			if ((e.hash == hash)
					&& ValueConverter.valuesEqual(e.key, key, ignoreCase)) {
				return e.index;
			}
		}

		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();

			index = (hash & 0x7FFFFFFF) % table.length;
		}

		// Creates the new entry.
		SlotEntry e = new SlotEntry(hash, key, value, table[index]);
		table[index] = e;
		count++;
		return Integer.MIN_VALUE;
	}

	synchronized public void putAll(ColumnMap other) {
		SlotEntry e;
		for (int j = 0; j < other.table.length; j++) {
			for (e = other.table[j]; e != null; e = e.next) {
				put(e.key, e.index);
			}
		}
	}

	/**
	 * The bucket array keeps its current length.
	 */
	synchronized public void clear() {
		if (count <= 0)
			return;
		for (int index = table.length; --index >= 0;)
			table[index] = null;
		count = 0;
	}

	private int hashOf(Object key) {
		return ObjectHashMap.computeHash(key, ignoreCase);
	}

	/**
	 * Returns the value to which the specified key is mapped in this map.
	 * 
	 * @param key
	 *            a key in the hashtable.
	 * @return the value to which the key is mapped in this hashtable;
	 *         <code>Integer.MIN_VALUE</code> if the key is not mapped to any
	 *         value in this hashtable.
	 * @see #put(Object, int)
	 */
	synchronized public int get(Object key) {
		if (count > 0) {
			// Creates the hash number for the key.
			int hash = hashOf(key);
			int index = (hash & 0x7FFFFFFF) % table.length;

			for (SlotEntry e = table[index]; e != null; e = e.next) {
				if ((e.hash == hash)
						&& ValueConverter.valuesEqual(e.key, key, ignoreCase)) {
					// The stored String is replaced by the lookup key; the entry stays reachable
					// because e.hash is left as is and already matched.
					if (ignoreCase && e.key != key && e.key instanceof String)
						e.key = key;
					return e.index;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Returns a key that is mapped to the specified value in this map.
	 * 
	 * @param index
	 *            a value in the hashtable.
	 * @return the first key found that is mapped to the value;
	 *         <code>null</code> if no key is mapped to it.
	 * @see #put(Object, int)
	 */
	synchronized public Object keyOf(int index) {
		// Linear scan over every entry; when several keys share the value, the first found in
		// bucket order is returned.
		if (count > 0) {
			for (int j = 0; j < table.length; j++) {
				for (SlotEntry e = table[j]; e != null; e = e.next) {
					if (e.index == index) {
						return e.key;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Removes the key (and its corresponding value) from this hashtable. This
	 * method does nothing if the key is not in the hashtable.
	 * 
	 * @param key
	 *            the key that needs to be removed.
	 * @return the value to which the key had been mapped in this hashtable, or
	 *         <code>Integer.MIN_VALUE</code> if the key did not have a mapping.
	 */
	synchronized public int remove(Object key) {
		if (count > 0) {
			int hash = hashOf(key);
			int index = (hash & 0x7FFFFFFF) % table.length;
			SlotEntry e = table[index];
			SlotEntry prev = null;

			for (; e != null; prev = e, e = e.next) {
				if ((e.hash == hash)
						&& ValueConverter.valuesEqual(e.key, key, ignoreCase)) {
					if (prev != null) {
						prev.next = e.next;
					} else {
						table[index] = e.next;
					}

					count--;
					return e.index;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * keys and values walk the buckets in the same order, so while the map is unchanged keys()[k]
	 * maps to values()[k].
	 */
	synchronized public Object[] keys() {
		Object[] array = new Object[count];
		if (count > 0) {
			int offset = 0;
			for (int j = 0; j < table.length; j++) {
				for (SlotEntry e = table[j]; e != null; e = e.next) {
					array[offset++] = e.key;
				}
			}
		}
		return array;
	}

	synchronized public int[] values() {
		int[] array = new int[count];
		if (count > 0) {
			int offset = 0;
			for (int j = 0; j < table.length; j++) {
				for (SlotEntry e = table[j]; e != null; e = e.next) {
					array[offset++] = e.index;
				}
			}
		}
		return array;
	}

	synchronized public IntHashMap invert() {
		IntHashMap map = new IntHashMap(count + 5);
		if (count > 0) {
			for (int j = 0; j < table.length; j++) {
				for (SlotEntry e = table[j]; e != null; e = e.next) {
					map.put(e.index, e.key);
				}
			}
		}
		return map;
	}

	/**
	 * Each value v becomes mapping[v], so every stored value must be a valid index into mapping,
	 * else ArrayIndexOutOfBoundsException.
	 */
	synchronized public void remap(int[] mapping) {
		for (int j = 0; j < table.length; j++) {
			for (SlotEntry e = table[j]; e != null; e = e.next) {
				e.index = mapping[e.index];
			}
		}
	}

	/**
	 * The copy keeps the same bucket count, load factor and case mode; count is copied rather than
	 * recounted.
	 */
	synchronized public Object clone() {
		ColumnMap copy = new ColumnMap(table.length, loadFactor, ignoreCase);
		for (int i = table.length; i-- > 0;)
			copy.table[i] = (table[i] != null) ? (SlotEntry) table[i].clone()
					: null;
		copy.count = count;
		return copy;
	}

	private boolean ignoreCase;

	synchronized public int size() {
		return count;
	}

	public boolean isIdentity() {
		return ignoreCase;
	}

	/**
	 * The load factor for the hashtable.
	 */
	private float loadFactor;

	/**
	 * The rehashing threshold for the hashtable.
	 */
	private int threshold;

	/**
	 * The hash table capacity.
	 */
	transient private int capacity;

	public ColumnMap(int initialCapacity) {
		this(initialCapacity, 0.75f, false);
	}

	public ColumnMap(int initialCapacity, boolean ignoreCase) {
		this(initialCapacity, 0.75f, ignoreCase);
	}

	/**
	 * Constructs a new, empty hashtable with the specified initial capacity and
	 * the specified load factor.
	 * 
	 * @param initialCapacity
	 *            the initial capacity of the hashtable.
	 * @param loadFactor
	 *            the load factor; non-positive or NaN values fall back to 0.75.
	 */
	public ColumnMap(int initialCapacity, float loadFactor, boolean ignoreCase) {
		// Negative capacity falls back to 11 and zero to 1, so the bucket modulo never divides by
		// zero.
		if (initialCapacity < 0) {
			initialCapacity = 11;
		} else if (initialCapacity == 0) {
			initialCapacity = 1;
		}

		capacity = initialCapacity;

		if ((loadFactor <= 0.0f) || Float.isNaN(loadFactor)) {
			loadFactor = 0.75f;
		}

		this.loadFactor = loadFactor;
		table = new SlotEntry[initialCapacity];
		// Threshold is floor(capacity * loadFactor): 16 at 0.75 gives 12, so adding the 13th
		// distinct key grows the table to 33.
		threshold = (int) (initialCapacity * loadFactor);
		this.ignoreCase = ignoreCase;
	}

}
