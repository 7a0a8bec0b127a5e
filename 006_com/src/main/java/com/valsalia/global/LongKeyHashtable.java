package com.valsalia.global;

/**
 * LongKeyHashtable is a thread-safe hashtable with long keys.
 * Two integers can be combined into one long key.
 */
public class LongKeyHashtable {
	/* the array of HashEntry */
	protected transient HashEntry table[];

	/* the count of used HashEntry */
	protected transient int count;

	/**
	 * Returns the number of entries in this hash table.
	 */
	 synchronized public int size() {
		return count;
	}
	/* the hash threshold */
	private int threshold;
	/* the hash load factor */
	private float loadFactor;

	private transient int capacity;

	/**
	 * <p>
	 * Create a hash table with both given capacity and given load factor.
	 * A negative capacity becomes 11, zero becomes 1.
	 * </p>
	 * @param capacity the initial capacity
	 * @param loadFactor the load factor between zero to one
	 */
	public LongKeyHashtable(int capacity, float loadFactor) {
		if (capacity < 0)
			capacity = 11;
		else if (capacity == 0)
			capacity = 1;
		this.capacity = capacity;

		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			loadFactor = 0.75f;
		this.loadFactor = loadFactor;

		table = new HashEntry[capacity];
		// The threshold rounds down, for example capacity 11 with 0.75 gives 8. A load factor
		// above 1 is accepted and lets chains grow longer than one entry per bucket on average.
		threshold = (int) (capacity * loadFactor);
	}

	/**
	 * <p>
	 * Create a hash table with given capacity and 0.75 load factor.
	 * </p>
	 * @param initialCapacity Initial capacity.
	 */
	public LongKeyHashtable(int initialCapacity) {
	    this(initialCapacity, 0.75f);
	}

	/**
	 *
	 * Create a hash table with 11 capacity and 0.75 load factor.
	 */
	public LongKeyHashtable() {
	    this(11, 0.75f);
	}

	/**
	 * Increase capacity of hash table.
	 */
	private void rehash() {
		// Chains are relinked rather than copied, and their order within each bucket comes out
		// reversed.
		int oldCapacity = table.length;
		HashEntry[] oldTable = table;

		// 2n+1 keeps the size odd: 11 -> 23 -> 47.
		int newCapacity = oldCapacity * 2 + 1;
		HashEntry[] newTable = new HashEntry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		table = newTable;

		HashEntry old, e;
		int index;
		for (int i = oldCapacity; i-- > 0;) {
			for (e = oldTable[i]; e != null;) {
				old = e;
				e = e.next;

				// The bucket comes only from the low 31 bits, so keys that differ only in the
				// upper word share a bucket. For example, hashKey(1,5) and hashKey(2,5) both land
				// in bucket 5 % length.
				index = (int)(old.key & 0x7FFFFFFF) % newCapacity;
				old.next = newTable[index];
				newTable[index] = old;
			}
		}
	}
	
public
	Object putPair(
		int key1,
		int key2,
		Object value) {
			return put(hashKey(key1,key2),value);
		}
	/**
	 * <p>
	 * Insert or update mapping with for specified key and given value.
	 * Given value will replace older one if the hash table contains mapping
	 * for specified key.
	 * </p>
	 * @return Old value. Return null if no mapping for specified key in the hash table.
	 */
	synchronized public Object put(long key, Object value) {
		// Post: value is inserted.

		// Makes sure the key is not already in the hashtable.
		HashEntry e;
		// The mask keeps the index non-negative even for negative keys.
		int index = (int)(key & 0x7FFFFFFF) % table.length;
		e = table[index];
		while (e != null) {
			if (e.key==key) {
				Object old = e.value;
				e.value = value;
				return old;
			}
			e = e.next;
		}

		// Checked only when a new key is about to be added, so replacing a value never grows the
		// table. With capacity 1 the threshold is 0, so the first insert already rehashes to 3.
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			// The table length changed, so the bucket must be recomputed before linking.
			index = (int)(key & 0x7FFFFFFF) % table.length;
		}

		// Creates the new entry.
		e = new HashEntry(key, value, table[index]);
		table[index] = e;
		count++;
		return null;
	}

	
	/**
	 * Add all entrys in hashtable
	 * @param h source hash table
	 */
	public void putAll(LongKeyHashtable h) {
		long[] keys;
		Object[] values;
		synchronized (h) {
			keys = h.keys();
			values = h.values();
		}
		synchronized (this) {
			for (int i = 0; i < keys.length; i++) {
				put(keys[i], values[i]);
			}

		}
	}

	/**
	 * Clears this hash table so that it contains no keys.
	 */
	synchronized public void clear() {
		// Buckets are emptied but the array keeps its current size.
		if (count > 0) {
			int index;
			index = table.length;
			while (--index >= 0)  {
				table[index] = null;
			}
			count = 0;
		}
	}

public
	boolean containsPair(int key1,int key2)
	{
		return containsKey(hashKey(key1,key2));
	}
	
	/**
	 * Tests if specified value is a key in this hashtable.
	 *
	 * @param  key  possible key
	 * @return <code>true</code> if and only if the specified value is a key
	 * in this hashtable; <code>false</code> otherwise.
	 */
	synchronized public boolean containsKey(long key) {
		HashEntry e;
		int index = (int)(key & 0x7FFFFFFF) % table.length;
		e = table[index];
		while (e != null) {
			if (e.key==key) {
				return true;
			}
			e = e.next;
		}
		return false;
	}
public
Object getPair(int key1, int key2)
{
	return get(hashKey(key1,key2));
}

public 
long hashKey(int key1,int key2)
{
	// key1's low 31 bits fill the upper word and key2's low 31 bits fill the lower word. Bit 31
	// records key2's sign and negation records key1's sign. For example, hashKey(1,-1) =
	// 0x1FFFFFFFF.
	long hashkey=((long)(key1 & 0x7fffffff)<<32)|((long)(key2&0x7fffffff));
	if (key2 <0) hashkey |= 0x80000000L;
	if (key1 <0) hashkey = -hashkey;
	return hashkey;
}
	/**
	 * Returns the value to which the specified key is mapped in this hash table.
	 * @param key a key in the hash table
	 * @return the value to which the key is mapped in this hash table;
	 *          <code>null</code> if the key is not mapped to any value in this hash table
	 */
	synchronized public Object get(long key) {
		HashEntry e;
		int index = (int)(key & 0x7FFFFFFF) % table.length;
		e = table[index];
		while (e != null) {
			if (e.key==key) {
				return e.value;
			}
			e = e.next;
		}
		return null;
	}

public	Object removePair(int key1,int key2)
	{
		return remove(hashKey(key1,key2));
	}
	
	/**
	 * Removes the key (and its corresponding value) from this hash table.
	 * 
	 * @return the value to which the key is mapped in this hash table;
	 *          <code>null</code> if the key is not mapped to any value in this hash table
	 */
	public Object remove(long key) {
		synchronized (this) {
			int index = (int)(key & 0x7FFFFFFF) % table.length;
			HashEntry e = table[index];
			HashEntry prev = null;
			while (e != null) {
				if (e.key==key) {
					if (prev != null) {
						prev.next = e.next;
					} else {
						table[index] = e.next;
					}
					count--;
					Object value = e.value;
					// The value is dropped from the unlinked entry so the entry no longer refers
					// to it.
					e.value = null;
					return value;
				} 
				prev = e;
				e = e.next;
			}
	    }
	    return null;
	}

/**
 * Get all values of this hashtable's
 * @return an Object array of values of this hashtable
 */
synchronized  public Object[] values() {
	// The array is sized by count and filled in bucket order, so the order has no relation to
	// insertion order.
	Object[] array = new Object[count];
	if (count > 0) {
		HashEntry e;
		int index = 0;
		for (int i=0; i<table.length; i++) {
			e = table[i];
			while (e != null) {
				array[index++] = e.value;
				e = e.next;
			}
		}
	}
	return array;
}

	/**
	 * Get all keys of this hashtable's
	 * @return a long array of keys of this hashtable
	 */
synchronized	public long[] keys() {
	long[] keyArray = new long[count];
	if (count > 0) {
		HashEntry e;
		int index = 0;
		for (int i=0; i<table.length; i++) {
			e = table[i];
			while (e != null) {
				keyArray[index++] = e.key;
				e = e.next;
			}
		}
	}
	return keyArray;
}
}
