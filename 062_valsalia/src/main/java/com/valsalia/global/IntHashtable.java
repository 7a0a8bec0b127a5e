package com.valsalia.global;

/**
 * Maps keys to int values with the same hashing and KeyEquality rules as ObjectHashtable.
 * Integer.MIN_VALUE means absent, so a stored Integer.MIN_VALUE cannot be told apart from a
 * missing key.
 */
public class IntHashtable {

	public static IntHashtable fromArray(Object[] a) {
		// A null array gives an empty table.
		return fromArraySliceIgnoreCase(a, 0, a == null ? 0 : a.length, false);
	}

	public static IntHashtable fromArrayIgnoreCase(Object[] a, boolean ignoreCase) {
		return fromArraySliceIgnoreCase(a, 0, a == null ? 0 : a.length, ignoreCase);
	}

	/**
	 * Make an IntHashtable from specified object list.
	 * @param objs Object[]
	 * @param offset int
	 * @param length int
	 * @return IntHashtable Values are offsets into array 'objs'.
	 */
	public static IntHashtable fromArraySlice(Object[] objs, int offset, int length) {
		return fromArraySliceIgnoreCase(objs, offset, length, false);
	}

	/**
	 * Make an IntHashtable from specified object list.
	 * @param objs Object[]
	 * @param offset int
	 * @param length int
	 * @param ignoreCase boolean
	 * @return IntHashtable Values are offsets into array 'objs'.
	 */
	public static IntHashtable fromArraySliceIgnoreCase(Object[] objs, int offset, int length,
			boolean ignoreCase) {
		// The extra 16 slots avoid a rehash while filling. For example, 4 objects give capacity 20
		// and threshold 15. Each value is the element's index in objs, and for duplicate keys the
		// later index wins.
		IntHashtable ret = new IntHashtable(length + 16, ignoreCase);
		final int end = offset + length;
		for (int i = offset; i < end; i++) {
			ret.put(objs[i], i);
		}
		return ret;
	}

	/**
	 * The hash table data.
	 */
	private transient HashEntry buckets[];

	/**
	 * The total number of entries in the hash table.
	 */
	private transient int count;

	/**
	 * Rehashes the table when count reaches this threshold.
	 */
	private int threshold;

	/**
	 * The load factor for the hashtable.
	 */
	private float loadFactor;
	private transient int capacity;
	private boolean ignoreCase;

	/**
	 * Last key and its hash, cached for computing hashCode
	 */
	private Object lastKey = null;
	private int lastHash = 0;

	/**
	 * Returns the number of elements.
	 */
	public synchronized int size() {
		return count;
	}

	/**
	 * Tells if this map has been constructed for ignore-case.
	 */
	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	/**
	 * Constructs a new hashtable with specified initial capacity,
	 * load factor.
	 *
	 * @param capacity The initial capacity of the table.
	 */
	public IntHashtable(int capacity, float loadFactor, boolean ignoreCase) {
		// A negative capacity falls back to 11 and zero becomes 1. A non-positive or NaN load
		// factor becomes 0.75.
		if (capacity < 0)
			capacity = 11;
		else if (capacity == 0)
			capacity = 1;
		this.capacity = capacity;
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			loadFactor = 0.75f;
		this.loadFactor = loadFactor;
		buckets = new HashEntry[capacity];
		threshold = (int) (capacity * loadFactor);
		this.ignoreCase = ignoreCase;
	}

	public IntHashtable(int capacity, boolean ignoreCase) {
		this(capacity, 0.75f, ignoreCase);
	}

	/**
	 * Constructs a new hashtable with specified initial capacity.
	 */
	public IntHashtable(int capacity) {
		this(capacity, 0.75f, false);
	}

	/**
	 * Rehash the table, these entries are not synchronized on
	 * buckets or values.
	 */
	private void rehash() {
		int oldCapacity = buckets.length;
		HashEntry oldMap[] = buckets;
		// Grows to 2n+1 buckets and reuses each entry's stored hash.
		int newCapacity = oldCapacity * 2 + 1;
		HashEntry newMap[] = new HashEntry[newCapacity];
		threshold = (int) (newCapacity * loadFactor);
		buckets = newMap;
		for (int i = oldCapacity; i-- > 0;) {
			for (HashEntry old = oldMap[i]; old != null;) {
				HashEntry e = old;
				old = old.next;
				int index = (e.hash & 0x7FFFFFFF) % buckets.length;
				e.next = newMap[index];
				newMap[index] = e;
			}
		}
	}

	/**
	 * Maps the specified <code>key</code> to the specified
	 * <code>value</code> in this hashtable. <p>
	 *
	 * The value can be retrieved by calling the <code>get</code> method.
	 *
	 * @param key     the hashtable key.
	 * @param value   the value.
	 * @return the previous value, or Integer.MIN_VALUE if there was none.
	 * @see     IntHashtable#get
	 */
	public synchronized int put(Object key, int value) {
		// Does the key already exist?
		int hash = computeHash(key);
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for (HashEntry e = buckets[index]; e != null; e = e.next) {
			if ((e.hash == hash) && KeyEquality.matches(e.key, key, ignoreCase)) {
				int oldValue = e.value;
				e.value = value;
				return oldValue;
			}
		}
		// Does it need rehash?
		if (count >= threshold) {
			// The index is recomputed after growth because the bucket count changed.
			rehash();
			index = (hash & 0x7FFFFFFF) % buckets.length;
		}
		// Create a new entry.
		HashEntry e = new HashEntry(hash, key, value, buckets[index]);
		buckets[index] = e;
		count++;
		// Integer.MIN_VALUE signals that no previous mapping existed.
		return Integer.MIN_VALUE;
	}

	public synchronized int putIfAbsent(Object key, int value) {
		// Does the key already exist?
		int hash = computeHash(key);
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for (HashEntry e = buckets[index]; e != null; e = e.next) {
			if ((e.hash == hash) && KeyEquality.matches(e.key, key, ignoreCase)) {
				// An existing mapping is left untouched and its value is returned.
				return e.value;
			}
		}
		// Does it need rehash?
		if (count >= threshold) {
			rehash();
			index = (hash & 0x7FFFFFFF) % buckets.length;
		}
		// Create a new entry.
		HashEntry e = new HashEntry(hash, key, value, buckets[index]);
		buckets[index] = e;
		count++;
		return Integer.MIN_VALUE;
	}

	/**
	 * Puts all entries of the given table into this one, using the same
	 * key objects.
	 * @param source IntHashtable
	 */
	public synchronized void putAll(IntHashtable source) {
		for (int i = 0; i < source.buckets.length; i++) {
			for (HashEntry b = source.buckets[i]; b != null; b = b.next) {
				put(b.key, b.value);
			}
		}
	}

	/**
	 * Clears this hashtable so that it contains no keys.
	 */
	public synchronized void clear() {
		if (count > 0) {
			for (int i = buckets.length; --i >= 0;) {
				buckets[i] = null;
			}
			count = 0;
		}
	}

	private int computeHash(Object key) {
		if (key != lastKey || key instanceof byte[]) {
			lastKey = key;
			lastHash = ObjectHashtable.hashOf(key, ignoreCase);
		}
		return lastHash;
	}

	/**
	 * Gets the value associated with the specified key in the
	 * hashtable.
	 * @param key The key in the hash table.
	 * @return The value associated with the key, or Integer.MIN_VALUE if the key does
	 *  not exist.
	 */
	public synchronized int get(Object key) {
		if (count > 0) {
			int hash = computeHash(key);
			int index = (hash & 0x7FFFFFFF) % buckets.length;
			for (HashEntry e = buckets[index]; e != null; e = e.next) {
				if ((e.hash == hash) && KeyEquality.matches(e.key, key, ignoreCase)) {
					if (ignoreCase) {
						// With ignoreCase, a matching String key is replaced by the lookup key.
						// The stored hash is kept.
						if (e.key != key && e.key instanceof String) {
							e.key = key; // use the newest one as fixed key, destruct old keys.
						}
					}
					return e.value;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Gets the key associated with specified value.
	 * @param value int value stored in table.
	 * @return Object IntHashtable key associated with the value, or null if
	 *    no key maps to that value.
	 * This search can be slow.
	 */
	public synchronized Object getKey(int value) {
		if (count > 0) {
			for (int i = 0; i < buckets.length; i++) {
				for (HashEntry e = buckets[i]; e != null; e = e.next) {
					// Uses exact int comparison. The first match in bucket order wins.
					if (e.value == value) {
						return e.key;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Removes the key (and its corresponding value) from this
	 * hashtable.
	 * @param key The key that needs to be removed.
	 * @return The value to which the key had been mapped in this hashtable,
	 *          or <code>Integer.MIN_VALUE</code> if the key did not have a mapping.
	 */
	public synchronized int remove(Object key) {
		// There is no count check. An empty table simply finds an empty bucket.
		int hash = computeHash(key);
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		HashEntry e = buckets[index];
		HashEntry prev = null;
		for (; e != null; e = (prev = e).next) {
			if ((e.hash == hash) && KeyEquality.matches(e.key, key, ignoreCase)) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					buckets[index] = e.next;
				}

				count--;
				int oldValue = e.value;

				return oldValue;
			}
		}

		return Integer.MIN_VALUE;
	}

	public synchronized Object[] keys() {
		Object[] ret = new Object[count];
		int pos = 0;
		if (count > 0) {
			for (int i = 0; i < buckets.length; i++) {
				for (HashEntry e = buckets[i]; e != null; e = e.next) {
					ret[pos++] = e.key;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns an array of values contained in this hashtable.
	 * @return An array of values, or a zero-length array if there's
	 *  no value in the table.
	 */
	public synchronized int[] values() {
		// Sized to count and filled in bucket order, matching keys() position for position while
		// the table is unchanged.
		int[] ret = new int[count];
		int pos = 0;
		if (count > 0) {
			for (int i = 0; i < buckets.length; i++) {
				for (HashEntry e = buckets[i]; e != null; e = e.next) {
					ret[(pos++)] = e.value;
				}
			}
		}
		return ret;
	}

	/**
	 * Map all key values.
	 * We assume all values are offsets from 0 and contiguous.
	 * @param remapTable E.g. after deleting entry 2, you should call me
	 *  with: { 0, 1, -1, 2, 3, 4, ... }.
	 * We will apply this mapping to all values.
	 */
	public synchronized void remapValues(int[] remapTable) {
		// Each stored value must be a valid index into remapTable. With { 0, 1, -1, 2, 3 }, value
		// 3 becomes 2 and value 2 becomes -1. Entries mapped to -1 stay in the table.
		for (int i = 0; i < buckets.length; i++) {
			for (HashEntry e = buckets[i]; e != null; e = e.next) {
				e.value = remapTable[e.value];
			}
		}
	}

}
