package com.dorlafen.global;

/**
 * See {@link ObjectHashtable} for documentation.
 */
public class ObjectIntHashtable {
	private transient ObjectIntEntry table[];
	private transient int count;
	private int threshold;
	private float loadFactor;
	private transient int capacity;
	private boolean identityKeys;

	public static ObjectIntHashtable fromArray(Object[] keyarray) {
		return fromArrayRangeIdentity(keyarray, 0, (keyarray==null) ? 0 : keyarray.length, false);
	}
	
	public static ObjectIntHashtable fromArrayIdentity(Object[] keyarray, boolean identity) {
		return fromArrayRangeIdentity(keyarray, 0, (keyarray==null) ? 0 : keyarray.length, identity);
	}
	
	public static ObjectIntHashtable fromArrayRange(Object[] keyarray, int offset, int length) {
		return fromArrayRangeIdentity(keyarray, offset, length, false);
	}
	
	/**
	 * Each key maps to its absolute array index i, not i - offset. For a duplicate key the later
	 * index wins: ["a","b","a"] gives a→2, b→1. A null array is accepted only with length 0.
	 */
	public static ObjectIntHashtable fromArrayRangeIdentity(Object[] keyarray, int offset, int length, boolean identity) {
		// The 16 extra slots leave room before the first rehash.
		ObjectIntHashtable ht = new ObjectIntHashtable(length + 16, identity);
		
		for (int i=offset, end=(length+offset); i < end; i++) {
			ht.put(keyarray[i], i);
		}
		
		return ht;
	}
	
	public synchronized int size() {
		return count;
	}

	/**
	 * Returns true if keys must match by identity, otherwise, equals is used.
	 */
	public boolean isIdentityKeys() {
		return identityKeys;
	}

	public ObjectIntHashtable(int initialCapacity, float loadFactor, boolean identity) {
		if (initialCapacity < 0)
			initialCapacity = 11;
		else if (initialCapacity == 0)
			initialCapacity = 1;

		this.capacity = initialCapacity;

		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			loadFactor = 0.75f;

		this.loadFactor = loadFactor;

		table = new ObjectIntEntry[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
		identityKeys = identity;
	}

	public ObjectIntHashtable(int initialCapacity, boolean identity) {
		this(initialCapacity, (float) 0.75, identity);
	}

	public ObjectIntHashtable(int initialCapacity) {
		this(initialCapacity, (float) 0.75, false);
	}

	/**
	 * Rehashes the contents of this hashtable into a new hashtable
	 * with a larger capacity. This method is called automatically when the
	 * number of keys in this hashtable exceeds its capacity and load factor.
	 */
	private void rehash() {
		int oldCapacity = table.length;
		ObjectIntEntry oldMap[] = table;

		int newCapacity = oldCapacity * 2 + 1;
		ObjectIntEntry newMap[] = new ObjectIntEntry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		table = newMap;

		for (; oldCapacity-- > 0;) {
			for (ObjectIntEntry old = oldMap[oldCapacity]; old != null;) {
				ObjectIntEntry entry = old;
				old = old.next;

				// newCapacity equals table.length here, since table was just replaced.
				int index = (entry.hash & 0x7FFFFFFF) % newCapacity;
				entry.next = newMap[index];
				newMap[index] = entry;
			}
		}
	}

	/**
	 * Stores the given value under the key, replacing any value
	 * previously associated with it.
	 * @param key is the key to use for hashing.
	 * @param value is the value to store.
	 * @return the previously associated value or Integer.MIN_VALUE if
	 * there was no association.
	 */
	public synchronized int put(Object key, int value) {

		int hash = hashOf(key);
		int index = (hash & 0x7FFFFFFF) % table.length;

		for (ObjectIntEntry entry = table[index]; entry != null; entry = entry.next) {
			if ((entry.hash == hash) && Equality.matches(entry.key, key, identityKeys)) {
				int old = entry.value;
				entry.value = value;
				return old;
			}
		}

		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();

			index = (hash & 0x7FFFFFFF) % table.length;
		}

		// Creates the new entry.
		ObjectIntEntry entry = new ObjectIntEntry(hash, key, value, table[index]);
		table[index] = entry;
		++count;

		// Integer.MIN_VALUE marks "no previous value", so a stored MIN_VALUE cannot be told apart
		// from absence.
		return Integer.MIN_VALUE;
	}

	public synchronized int putIfAbsent(Object key, int value) {
		int hash = hashOf(key);
		int index = (hash & 0x7FFFFFFF) % table.length;

		for (ObjectIntEntry entry = table[index]; entry != null; entry = entry.next) {
			if ((entry.hash == hash) && Equality.matches(entry.key, key, identityKeys))
				return entry.value;
		}

		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();

			index = (hash & 0x7FFFFFFF) % table.length;
		}

		// Creates the new entry.
		ObjectIntEntry entry = new ObjectIntEntry(hash, key, value, table[index]);
		table[index] = entry;
		++count;

		return Integer.MIN_VALUE;
	}

	public synchronized void putAll(ObjectIntHashtable t) {
		for (int i = 0; i < t.table.length; i++) {
			for (ObjectIntEntry e = t.table[i]; e != null; e = e.next) {
				put(e.key, e.value);
			}
		}
	}

	public synchronized void clear() {
		if (count > 0) {
			int i = table.length;
			while (--i >= 0) {
				table[i] = null;
			}

			count = 0;
		}
	}

	private int hashOf(Object key) {
		return ObjectHashtable.computeHash(key, identityKeys);
	}

	public synchronized int get(Object key) {
		if (count > 0) {
			int hash = hashOf(key);
			int index = (hash & 0x7FFFFFFF) % table.length;

			for (ObjectIntEntry e = table[index]; e != null; e = e.next) {
				if ((e.hash == hash) && Equality.matches(e.key, key, identityKeys)) {

					if (identityKeys && e.key != key && e.key instanceof String) {
						e.key = key; // Reuse key with same identity first time
					}

					return e.value;
				}
			}
		}

		// Absent keys give Integer.MIN_VALUE, the same as a stored MIN_VALUE.
		return Integer.MIN_VALUE;
	}

	public synchronized Object getKey(int value) {
		if (count > 0) {
			for (int i = 0; i < table.length; i++) {
				for (ObjectIntEntry e = table[i]; e != null; e = e.next) {
					if (e.value == value)
						return e.key;
				}
			}
		}
		return null;
	}

	public synchronized int remove(Object key) {
		// No empty check is needed: the table length is at least 1.
		int hash = hashOf(key);
		int index = (hash & 0x7FFFFFFF) % table.length;

		ObjectIntEntry e = table[index];
		ObjectIntEntry prev = null;

		for (; e != null; e = e.next) {
			if ((e.hash == hash) && Equality.matches(e.key, key, identityKeys)) {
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

	public synchronized Object[] keys() {
		Object keys[] = new Object[count];

		if (count > 0) {
			int index = 0;

			for (int i = 0; i < table.length; i++) {
				for (ObjectIntEntry e = table[i]; e != null; e = e.next) {
					keys[index++] = e.key;
				}
			}
		}

		return keys;
	}

	public synchronized int[] values() {
		int values[] = new int[count];

		if (count > 0) {
			int index = 0;

			for (int i = 0; i < table.length; i++) {
				for (ObjectIntEntry e = table[i]; e != null; e = e.next)
					values[index++] = e.value;
			}
		}
		
		return values;
	}
	
	/**
	 * Returns the inverse mapping, from each value to its key.
	 */
	public synchronized IntObjectMap toIntObjectMap() {
		// Returns an empty map when count is 0.
		IntObjectMap result = new IntObjectMap(count+5);
		
		if (count > 0) {
			for (int i = 0; i < table.length; i++) {
				for (ObjectIntEntry e = table[i]; e != null; e = e.next) {
					result.put(e.value, e.key);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Replaces each stored value v with map[v].
	 */
	public synchronized void remapValues(int[] map) {
		for (int i = 0; i < table.length; i++) {
			for (ObjectIntEntry e = table[i]; e != null; e = e.next) {
				// Every stored value must be a valid index into map, or
				// ArrayIndexOutOfBoundsException leaves the table partly remapped. Example: map
				// {5,6,7} turns value 2 into 7.
				e.value = map[e.value];
			}
		}
	}
}
