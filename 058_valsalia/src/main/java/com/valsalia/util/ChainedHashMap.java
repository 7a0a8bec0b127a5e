package com.valsalia.util;

/**
 * Separate-chaining hash table. With ignoreCase set, String keys are upper-cased before hashing
 * and storing, so keys differing only in case share one entry.
 */
public class ChainedHashMap {

	private transient HashNode[] table;

	// The total number of entries in the hash table.
	private transient int count;

	/**
	 * Entry count at which put grows the table: capacity times load factor, truncated.
	 */
	private int threshold;

	// The load factor for the hashtable.
	private float loadFactor;

	// Counts structural modifications of the map.
	private transient int modCount = 0;

	private boolean ignoreCase;

	/**
	 * A negative capacity becomes 11 and zero becomes 1, so table.length is never zero and the
	 * modulo index step cannot divide by zero. A non-positive or NaN load factor falls back to
	 * 0.75.
	 */
	public ChainedHashMap(int initialCapacity, float loadFactor, boolean ignoreCase) {
		if (initialCapacity < 0) {
			initialCapacity = 11;
		} else if (initialCapacity == 0) {
			initialCapacity = 1;
		}
		if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
			loadFactor = 0.75f;
		}
		this.loadFactor = loadFactor;
		table = new HashNode[initialCapacity];
		// For example, capacity 1 at 0.75 gives threshold 0, so the first new key already triggers
		// a rehash to 3 slots.
		threshold = (int) (initialCapacity * loadFactor);
		this.ignoreCase = ignoreCase;
	}

	public ChainedHashMap(int initialCapacity, boolean ignoreCase) {
		// Call the other constructor with the default load factor of 0.75.
		this(initialCapacity, 0.75f, ignoreCase);
	}

	// Empties the hash table so that it contains no keys.
	public synchronized void clear() {
		modCount++;
		HashNode tab[] = table;
		for (int index = tab.length; --index >= 0;) {
			tab[index] = null;
		}
		count = 0;
	}

	// Gets the value that a given key maps to. If the key is not in the table,
	// this method returns null.
	public synchronized Object get(Object key) {
		// A null key reaches hashCode below and throws NullPointerException.
		key = normalizeKey(key, this.ignoreCase);
		int hash = key.hashCode();
		// Masking the sign bit keeps the index non-negative for negative hash codes.
		int index = (hash & 0x7FFFFFFF) % table.length;

		for (HashNode e = table[index]; e != null; e = e.next) {
			if ((e.hash == hash) && e.key.equals(key)) {
				return e.value;
			}
		}
		return null;
	}

	protected final static Object normalizeKey(Object key, boolean ignoreCase) {
		if (ignoreCase && key instanceof String) {
			return ((String) key).toUpperCase();
		} else {
			return key;
		}
	}

	// Maps the given value object to the given key.
	public synchronized Object put(Object key, Object value) {
		key = normalizeKey(key, this.ignoreCase);

		// Replaces the value if the key is already in the hashtable.
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % table.length;

		for (HashNode e = table[index]; e != null; e = e.next) {
			if ((e.hash == hash) && e.key.equals(key)) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}

		modCount++;
		// Growth is checked only when a new key is added, before inserting it, so the bucket index
		// must be recomputed against the new length.
		if (count >= threshold) {
			rehash();
			index = (hash & 0x7FFFFFFF) % table.length;
		}

		// New entries go to the head of their chain.
		HashNode e = new HashNode(hash, key, value, table[index]);
		table[index] = e;
		count++;
		return null;
	}

	// Rehashes the content of the table into a bigger table. This method is
	// called automatically when the hashtable's size exceeds the threshold .
	private void rehash() {
		int oldCapacity = table.length;
		HashNode oldTable[] = table;

		// Capacity grows to 2n+1, e.g. 11 to 23, giving threshold 17 at 0.75.
		int newCapacity = oldCapacity * 2 + 1;
		HashNode newTable[] = new HashNode[newCapacity];

		modCount++;
		threshold = (int) (newCapacity * loadFactor);
		table = newTable;
		int index;
		for (int i = oldCapacity; i-- > 0;) {
			HashNode old;
			// next is saved before old.next is overwritten. Nodes are reused, not copied, and
			// chain order may reverse.
			for (HashNode e = oldTable[i]; e != null;) {
				old = e;
				e = e.next;
				index = (old.hash & 0x7FFFFFFF) % newCapacity;
				old.next = newTable[index];
				newTable[index] = old;
			}
		}
	}

	// Removes the key (and its corresponding value) from the table.
	// This method does nothing if the key is not in the table.
	public synchronized Object remove(Object key) {
		key = normalizeKey(key, this.ignoreCase);
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % table.length;
		for (HashNode e = table[index], prev = null; e != null; prev = e, e = e.next) {
			if ((e.hash == hash) && e.key.equals(key)) {
				modCount++;
				if (prev != null) {
					prev.next = e.next;
				} else {
					table[index] = e.next;
				}

				count--;
				Object old = e.value;
				e.value = null;
				return old;
			}
		}
		return null;
	}

	// Returns the number of keys in this hashtable.
	public synchronized int size() {
		return count;
	}

	// Returns the objects in this hashtable as an array.
	public synchronized Object[] values() {
		// The array holds exactly count values in bucket order, not insertion order.
		Object arr[] = new Object[count];
		int index = 0;
		HashNode e;
		for (int i = 0; i < table.length; i++) {
			for (e = table[i]; e != null; e = e.next) {
				arr[index++] = e.value;
			}
		}
		return arr;
	}
}
