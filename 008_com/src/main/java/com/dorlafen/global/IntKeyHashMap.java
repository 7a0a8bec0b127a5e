package com.dorlafen.global;

/**
 * A hash table that maps int keys to values. Entries with colliding keys
 * are chained within a bucket; the table grows when the number of entries
 * reaches capacity times load factor.
 */
public class IntKeyHashMap implements Cloneable {

	/**
	 * The int key itself is stored as the hash. Bucket = (key & 0x7FFFFFFF) % length, so key -1
	 * lands in bucket 1 of 11.
	 */
	protected transient ChainNode[] buckets;

	/**
	 * The total number of entries in the hash table.
	 */
	protected transient int count;

	/**
	 * Rehashes the contents of the hashtable into a hashtable with a
	 * larger capacity.  This method is called automatically when the
	 * number of keys in the hashtable exceeds this hashtable's capacity
	 * and load factor.
	 */
	private void rehash() {
		int oldCapacity = buckets.length;
		ChainNode[] oldBuckets = buckets;

		// Capacity 11 becomes 23, with threshold 17 at load factor 0.75.
		int newCapacity = (oldCapacity * 2) + 1;
		ChainNode[] newBuckets = new ChainNode[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		buckets = newBuckets;

		// Nodes are reused and pushed onto chain heads, so the order within each bucket reverses.
		for (int i = oldCapacity; i-- > 0;) {
			for (ChainNode old = oldBuckets[i]; old != null;) {
				ChainNode e = old;
				old = old.next;

				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newBuckets[index];
				newBuckets[index] = e;

			}
		}
	}

	/**
	 * Maps the specified key to the specified value in this table.
	 *
	 * @param hash the key
	 * @param value the value
	 * @return the previous value of the specified key in this hashtable,
	 *	       or <code>null</code> if it did not have one.
	 */
	public synchronized Object put(int hash, Object value) {
		int index = (hash & 0x7FFFFFFF) % buckets.length;

		for (ChainNode e = buckets[index]; e != null; e = e.next) {
			// An existing key gets its value replaced without changing count or triggering a
			// rehash.
			if ((e.hash == hash)) {
				Object old = e.value;
				e.value = value;
				return old;
			}

		}

		// The check runs before inserting. With capacity 11 and threshold 8, the ninth new key
		// grows the table.
		if ((count) >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();

			// The bucket index is recomputed because the table length changed.
			index = (hash & 0x7FFFFFFF) % buckets.length;
		}

		// Creates the new entry.
		ChainNode e = new ChainNode(hash, value, buckets[index]);
		buckets[index] = e;
		count++;
		return null;
	}

	/**
	 * Copies all entries of the given table into this one; values of keys
	 * already present are overwritten.
	 * @param that
	 */
	public synchronized void putAll(IntKeyHashMap that) {
		for (int i = 0; i < that.buckets.length; i++) {
			for (ChainNode j = that.buckets[i]; j != null; j = j.next) {
				this.put(j.hash, j.value);
			}
		}
	}
	
	
	/**
	 * Clears this hashtable so that it contains no keys.
	 */
	public synchronized void clear() {
		// Keeps the current capacity and threshold.
		if (count > 0) {
			for (int index = buckets.length; --index >= 0;)
				buckets[index] = null;
			count = 0;
		}
	}

	/**
	 * Tests if the specified key is present.
	 *
	 * @param  hash  possible key
	 * @return <code>true</code> if and only if the specified key is in this
	 *         hashtable; <code>false</code> otherwise.
	 */
	public synchronized boolean containsKey(int hash) {
		if (count > 0) {
			int index = (hash & 0x7FFFFFFF) % buckets.length;
			for (ChainNode e = buckets[index]; e != null; e = e.next) {
				if ((e.hash == hash)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the value to which the specified key is mapped in this map.
	 *
	 * @param hash a key in the hashtable.
	 * @return the value to which the key is mapped in this hashtable;
	 *         <code>null</code> if the key is not mapped to any value in
	 *         this hashtable.
	 */
	public synchronized Object get(int hash) {
		if (count > 0) {
			int index = (hash & 0x7FFFFFFF) % buckets.length;
			for (ChainNode e = buckets[index]; e != null; e = e.next) {
				if ((e.hash == hash)) {
					return e.value;
				}
			}
		}
		return null;
	}

	// like get(), but returns NULL_MARKER when the key is absent
	public synchronized Object getOrMarker(int hash) {
		if (count > 0) {
			int index = (hash & 0x7FFFFFFF) % buckets.length;
			for (ChainNode e = buckets[index]; e != null; e = e.next) {
				if ((e.hash == hash)) {					
					return e.value;
				}
			}
		}
		return NULL_MARKER;

	}

	public static final Object NULL_MARKER = new Object();

	/**
	 * Return the key of the given value
	 *
	 * @param value a value in the hashtable.
	 * @return the key of the given value, or Integer.MIN_VALUE if it is
	 *         not in this hashtable
	 */

	public synchronized int keyOf(Object value) {
		// Scans every bucket; with duplicate values, the first found in bucket order wins.
		// Integer.MIN_VALUE is also a storable key, so that result alone does not prove absence.
		if (count > 0) {
			for (int index = 0; index < buckets.length; index++) {
				for (ChainNode e = buckets[index]; e != null; e = e.next) {
					if (ValueConverter.valueEquals(e.value, value, false)) {
						return e.hash;
					}
				}
			}
		}
		return Integer.MIN_VALUE;
	}
	/**
	 * Removes the given key (and its corresponding value) from this
	 * hashtable.
	 *
	 * @param hash the key that needs to be removed.
	 * @return the value to which the key had been mapped in this hashtable,
	 *          or <code>null</code> if the key did not have a mapping.
	 */
	public synchronized Object remove(int hash) {
		if (count > 0) {
			int index = (hash & 0x7FFFFFFF) % buckets.length;
			ChainNode e = buckets[index];
			for (ChainNode prev = null; e != null; prev = e, e = e.next) {
				if ((e.hash == hash)) {

					if (prev != null) {
						prev.next = e.next;
					} else {
						buckets[index] = e.next;
					}
					count--;
					Object oldValue = e.value;
					// The value slot is cleared so the detached node no longer holds it.
					e.value = null;

					return oldValue;
				}

			}

		}
		return null;
	}

	/**
	 * Returns the values in this hashtable as an array.
	 *
	 * @return  the values in this hashtable.
	 */
	public synchronized Object[] values() {
		// Order follows buckets, not insertion. keys() walks the same way, so keys()[i] pairs with
		// values()[i] while the table is unchanged.
		Object[] elements = new Object[count];
		if (count > 0) {
			int index = 0;

			for (int i = 0; i < buckets.length; i++) {
				for (ChainNode e = buckets[i]; e != null; e = e.next) {
					elements[index++] = e.value;
				}
			}
		}
		return elements;
	}

	public synchronized int[] keys() {
		int[] keyArray = new int[count];
		if (count > 0) {
			int index = 0;

			for (int i = 0; i < buckets.length; i++) {
				for (ChainNode e = buckets[i]; e != null; e = e.next) {
					keyArray[index++] = e.hash;
				}
			}
		}
		return keyArray;
	}

	/**
	 * Compares the specified Object with this table for equality of all
	 * keys and values.
	 */
	@Override
	public synchronized boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof IntKeyHashMap)) {
			return false;
		}

		IntKeyHashMap t = (IntKeyHashMap) obj;
		if (t.size() != size()) {
			return false;
		}

		for (int i = 0; i < buckets.length; i++) {
			for (ChainNode e = buckets[i]; e != null; e = e.next) {
				if (e.value == null) {
					// get alone cannot tell a stored null from an absent key, so containsKey
					// confirms t holds the key.
					if (t.get(e.hash) != null || !t.containsKey(e.hash)) {
						return false;
					}

				} else {
					if (!ValueConverter.valueEquals(e.value, t
							.get(e.hash), false)) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Returns a clone of this hashtable with the same capacity, keys and
	 * values; the bucket chains are cloned.
	 *
	 * @return a clone of this hashtable.
	 */
	@Override
	public synchronized Object clone() {
		// Same capacity and load factor, so the threshold matches this table.
		IntKeyHashMap t = new IntKeyHashMap(buckets.length, loadFactor);
		for (int i = buckets.length; i-- > 0;) {

			t.buckets[i] = (buckets[i] != null) ? (ChainNode) buckets[i]
					.clone() : null;
		}
		t.count = count;
		return t;
	}

	private int threshold;
	private float loadFactor;
	private transient int capacity;

	public synchronized int size() {
		return count;
	}

	/**
	 * Constructs a new, empty hashtable with the specified initial
	 * capacity and the specified load factor. A negative capacity becomes
	 * 11, zero becomes 1, and a non-positive or NaN load factor becomes 0.75.
	 *
	 * @param      initialCapacity   the initial capacity of the hashtable.
	 * @param      loadFactor        the load factor of the hashtable.
	 */
	public IntKeyHashMap(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0) {
			initialCapacity = 11;
		} else if (initialCapacity == 0) {
			initialCapacity = 1;
		}

		this.capacity = initialCapacity;

		if ((loadFactor <= 0.0) || (Float.isNaN(loadFactor))) {
			loadFactor = 0.75f;
		}

		this.loadFactor = loadFactor;
		buckets = new ChainNode[initialCapacity];
		// Capacity 1 gives threshold 0, so the first put rehashes to capacity 3 with threshold 2.
		threshold = (int) (initialCapacity * loadFactor);
	}
	
	/**
	 * Constructs a new, empty hashtable with the specified initial capacity
	 * and default load factor (0.75).
	 *
	 * @param     initialCapacity   the initial capacity of the hashtable.
	 */
	public IntKeyHashMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	/**
	 * Constructs a new, empty hashtable with a default capacity and load
	 * factor, which is <code>0.75</code>.
	 */
	public IntKeyHashMap() {
		// Threshold 8: the ninth distinct key triggers the first rehash.
		this(11, 0.75f);
	}

}
