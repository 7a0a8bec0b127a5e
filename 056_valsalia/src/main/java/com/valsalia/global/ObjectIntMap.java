/*
 * Maps arbitrary object keys to int values in a synchronized chained hash table whose hashing and
 * key equality can ignore case, as fixed at construction. Each entry caches the hash from
 * HashUtil.hash. Lookups pick a bucket from that hash's low 31 bits modulo the table length and
 * compare the cached hash before calling ValueUtil.keysEqual. Integer.MIN_VALUE is the not-found
 * result of put, putIfAbsent, get and remove, so a stored Integer.MIN_VALUE can't be told apart
 * from a missing key. The static fromArray builders map each array element to its position.
 */
package com.valsalia.global;

public class ObjectIntMap {
	private transient IntEntry table[];
	private transient int count;

	private int threshold;
	private float loadFactor;
	private transient int capacity;

	private boolean ignoreCase;

	public static ObjectIntMap fromArray(Object[] keys) {
		return fromArray(keys, 0, keys == null ? 0 : keys.length, false);
	}

	public static ObjectIntMap fromArray(Object[] keys, boolean ignoreCase) {
		return fromArray(keys, 0, keys == null ? 0 : keys.length, ignoreCase);
	}

	public static ObjectIntMap fromArray(Object[] keys, int start, int length) {
		return fromArray(keys, start, length, false);
	}

	/**
	 * Each key maps to its absolute index in keys, not its offset from start: keys {"a","b","c"}
	 * with start 1 and length 2 give b to 1 and c to 2. A repeated key ends up with the later
	 * index, because put replaces.
	 */
	public static ObjectIntMap fromArray(Object[] keys, int start, int length,
			boolean ignoreCase) {
		// Sized at length + 16 slots, whose 0.75 threshold covers up to 48 keys without a rehash
		// during the fill.
		ObjectIntMap map = new ObjectIntMap(length + 16, ignoreCase);
		length += start;
		for (int i = start; i < length; i++)
			map.put(keys[i], i);
		return map;
	}

	public synchronized int size() {
		return this.count;
	}

	public boolean isIgnoreCase() {
		return this.ignoreCase;
	}

	public ObjectIntMap(int initialCapacity, float loadFactor, boolean ignoreCase) {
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
		this.table = new IntEntry[initialCapacity];
		this.threshold = (int) (initialCapacity * loadFactor);
		this.ignoreCase = ignoreCase;
	}

	public ObjectIntMap(int initialCapacity, boolean ignoreCase) {
		this(initialCapacity, 0.75f, ignoreCase);
	}

	public ObjectIntMap(int initialCapacity) {
		this(initialCapacity, 0.75f, false);
	}

	private void rehash() {
		int oldCapacity = this.table.length;
		IntEntry[] oldMap = this.table;

		// Grows the table from n to 2n + 1 slots, keeping the size odd, for example 11 to 23.
		int newCapacity = oldCapacity * 2 + 1;
		IntEntry[] newMap = new IntEntry[newCapacity];

		this.threshold = (int) (newCapacity * this.loadFactor);
		this.table = newMap;

		int i = oldCapacity;
		do {
			int j = i - 1;
			if (i <= 0) {
				break;
			}
			for (IntEntry old = oldMap[j]; old != null;) {
				IntEntry e = old;
				old = old.next;

				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}
			i = j;
		} while (true);
	}

	/**
	 * When a key is equal to the new one, its value is overwritten and the old value is returned.
	 * A new key is added after the table grows, if count has reached threshold.
	 */
	public synchronized int put(Object key, int value) {
		int hash = hash(key);
		int index = (hash & 0x7FFFFFFF) % this.table.length;

		for (IntEntry e = this.table[index]; e != null; e = e.next) {
			if ((e.hash == hash) && (ValueUtil.keysEqual(e.key, key, this.ignoreCase))) {
				int old = e.value;
				e.value = value;
				return old;
			}
		}

		if (this.count >= this.threshold) {
			rehash();
			index = (hash & 0x7FFFFFFF) % this.table.length;
		}

		IntEntry e = new IntEntry(hash, key, value, this.table[index]);
		this.table[index] = e;
		this.count += 1;

		return Integer.MIN_VALUE;
	}

	/**
	 * Unlike put, an existing key keeps its value and that value is returned; a new entry is made
	 * only for a missing key.
	 */
	public synchronized int putIfAbsent(Object key, int value) {
		int hash = hash(key);
		int index = (hash & 0x7FFFFFFF) % this.table.length;

		for (IntEntry e = this.table[index]; e != null; e = e.next) {
			if ((e.hash == hash) && ValueUtil.keysEqual(e.key, key, this.ignoreCase))
				return e.value;
		}
		if (this.count >= this.threshold) {
			rehash();
			index = (hash & 0x7FFFFFFF) % this.table.length;
		}

		IntEntry e = new IntEntry(hash, key, value, this.table[index]);
		this.table[index] = e;
		this.count += 1;

		return Integer.MIN_VALUE;
	}

	public synchronized void putAll(ObjectIntMap map) {
		for (int i = 0; i < map.table.length; i++)
			for (IntEntry e = map.table[i]; e != null; e = e.next)
				put(e.key, e.value);
	}

	public synchronized void clear() {
		if (this.count > 0) {
			IntEntry[] tab = this.table;
			for (int index = tab.length; --index >= 0;)
				tab[index] = null;
			this.count = 0;
		}
	}

	private int hash(Object key) {
		return HashUtil.hash(key, this.ignoreCase);
	}

	public synchronized int get(Object key) {
		// On an empty map the count test skips hashing altogether.
		if (this.count > 0) {
			int hash = hash(key);
			int index = (hash & 0x7FFFFFFF) % this.table.length;
			for (IntEntry e = this.table[index]; e != null; e = e.next) {
				if (e.hash == hash) {
					if (ValueUtil.keysEqual(e.key, key, this.ignoreCase)) {
						// In ignore-case mode, a successful lookup replaces a stored String key
						// with the caller's key object. After put("Name", 1), get("NAME") makes
						// keys() and keyOf report "NAME".
						if ((this.ignoreCase) && (e.key != key)
								&& (e.key instanceof String)) {
							e.key = key;
						}
						return e.value;
					}
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Linear scan in bucket order; returns the first key found holding the value, or null.
	 */
	public synchronized Object keyOf(int value) {
		if (this.count > 0) {
			for (int i = 0; i < this.table.length; i++)
				for (IntEntry e = this.table[i]; e != null; e = e.next)
					if (e.value == value)
						return e.key;
		}
		return null;
	}

	public synchronized int remove(Object key) {
		int hash = hash(key);
		int index = (hash & 0x7FFFFFFF) % this.table.length;
		IntEntry e = this.table[index];
		for (IntEntry prev = null; e != null; e = e.next) {
			if ((e.hash == hash) && (ValueUtil.keysEqual(e.key, key, this.ignoreCase))) {
				if (prev != null)
					prev.next = e.next;
				else {
					this.table[index] = e.next;
				}
				this.count -= 1;
				int oldValue = e.value;
				return oldValue;
			}
			prev = e;
		}

		return Integer.MIN_VALUE;
	}

	public synchronized Object[] keys() {
		Object[] result = new Object[this.count];
		if (this.count > 0) {
			int j = 0;
			for (int i = 0; i < this.table.length; i++)
				for (IntEntry e = this.table[i]; e != null; e = e.next)
					result[(j++)] = e.key;
		}
		return result;
	}

	public synchronized int[] values() {
		int[] result = new int[this.count];
		if (this.count > 0) {
			int j = 0;
			for (int i = 0; i < this.table.length; i++)
				for (IntEntry e = this.table[i]; e != null; e = e.next)
					result[(j++)] = e.value;
		}
		return result;
	}

	/**
	 * Inverts the map so that each int value becomes a key of an IntObjectMap sized count + 5.
	 */
	public synchronized IntObjectMap toIntObjectMap() {
		IntObjectMap result = new IntObjectMap(this.count + 5);
		if (this.count > 0) {
			for (int i = 0; i < this.table.length; i++)
				for (IntEntry e = this.table[i]; e != null; e = e.next)
					result.put(e.value, e.key);
		}
		return result;
	}

	/**
	 * Every stored value must be a valid index into map. Otherwise the
	 * ArrayIndexOutOfBoundsException leaves earlier entries already remapped. For example, values
	 * 0 and 2 with map {5,6,7} become 5 and 7.
	 */
	public synchronized void remapValues(int[] map) {
		for (int i = 0; i < this.table.length; i++)
			for (IntEntry e = this.table[i]; e != null; e = e.next)
				e.value = map[e.value];
	}
}
