package com.dorlafen.global;

/**
 * This class represents an object to integer Hashtable.  It is
 * implemented almost the same, as the java.util Hashtable.  A key
 * that is not present yields Integer.MIN_VALUE.
 * @see java.util.Hashtable
 */
public class ObjectIntHashMap implements Copyable {

	/**
	 * The hash table data.
	 */
	private transient HashEntry table[];
	/**
	 * The total number of entries in the hash table.
	 */
	private transient int count;
	/**
	 * Rehash the table when count reaches this threshold.
	 */
	private int threshold;
	/**
	 * The load factor for the hashtable.
	 */
	private float loadFactor;

	private transient int capacity;

	private boolean identityKeys;
	
	/** 从对象数组中建立对象与其序号的映射 */
	public static ObjectIntHashMap fromArray(Object array[]) {
		// A null array gives a length of 0, so the loop never touches it and an empty map is
		// returned.
		return fromArrayRangeIdentity(array, 0, 
				(array==null ? 0 : array.length), false);
	}

	/** 从对象数组中建立对象与其序号的映射 */
	public static ObjectIntHashMap fromArrayIdentity(Object array[],boolean identityKeys) {
		return fromArrayRangeIdentity(array, 0, 
				(array==null ? 0 : array.length), identityKeys);
	}

	/** 从对象数组中建立对象与其序号的映射 */
	public static ObjectIntHashMap fromArrayRange(Object array[], int offset, int len) {
		return fromArrayRangeIdentity(array, offset, len, false);
	}
	
	/**
	 * Each element maps to its absolute index in array, not to i - offset. For example, offset 2
	 * and len 3 map array[2], array[3] and array[4] to 2, 3 and 4. A repeated element keeps the
	 * last index.
	 */
	public static ObjectIntHashMap fromArrayRangeIdentity(Object array[], int offset, int len, boolean identityKeys) {
		ObjectIntHashMap result = new ObjectIntHashMap(len + 16, identityKeys);
		for (int i = offset, n = offset + len; i < n; i++)
			result.put(array[i], i);
		return result;
	}

	/**
	 * Returns the number of element in this hash table.
	 * @return the number of element in this hash table.
	 */
	public synchronized int size() {
		return count;
	}
	
	public boolean isIdentityKeys() {
		return identityKeys;
	}

	/**
	 * Creates a new hash table. A negative capacity becomes 11, a zero
	 * capacity becomes 1, and an invalid loadFactor becomes 0.75.
	 * @param capacity the initial number of buckets.
	 * @param loadFactor it denotes the average number of elements per
	 * bucket, when a rehash is done.
	 */
	public ObjectIntHashMap(int capacity, float loadFactor, boolean identityKeys) {
		if (capacity < 0)
			capacity = 11;
		else if (capacity == 0)
			capacity = 1;
		this.capacity = capacity;
		// Fall back to the default load factor when it is invalid
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			loadFactor = 0.75f;
		this.loadFactor = loadFactor;

		table = new HashEntry[capacity];
		// Capacity 1 with 0.75 gives a threshold of 0, so the first put rehashes to 3 buckets with
		// a threshold of 2.
		threshold = (int) (capacity * loadFactor);
		this.identityKeys = identityKeys;
	}

	public ObjectIntHashMap(int capacity, boolean identityKeys) {
		this(capacity, 0.75f, identityKeys);
	}
	
	/**
	 * Creates a new hash table, with a load factor of 0.75.
	 * @param capacity the initial number of buckets.
	 */
	public ObjectIntHashMap(int capacity) {
		this(capacity, 0.75f, false);
	}

	/**
	 * Rehashes the contents of this Hashtable into a new Hashtable with a
	 * larger capacity. This method is called automatically when the number
	 * of keys in this Hashtable exceeds its capacity and load factor.
	 */
	private void rehash() {
		int oldCapacity = table.length;
		HashEntry oldTable[] = table;

		// For example, 11 buckets grow to 23. Entries keep their stored hash and are pushed onto
		// the head of their new chain, so order within a bucket may change.
		int newCapacity = oldCapacity * 2 + 1;
		HashEntry newTable[] = new HashEntry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		table = newTable;

		HashEntry e, old;
		for (int i = oldCapacity; i-- > 0;) {
			for (old = oldTable[i]; old != null;) {
				e = old;
				old = old.next;

				// Clearing the sign bit keeps the index non-negative. A hash of -1 becomes
				// 2147483647, which lands in bucket 1 of 11.
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	public synchronized int put(Object key, int value) {

		int hash = hashOf(key);
		int index = (hash & 0x7FFFFFFF) % table.length;

		// An existing key is updated in place and its old value is returned, so a replacement
		// never triggers a rehash.
		for (HashEntry e = table[index] ; e != null ; e = e.next) {
			if ((e.hash == hash) && ObjectUtil.equal(e.key, key, identityKeys)) {
				int old = e.slot;
				e.slot = value;
				return old;
			}
		}

		// The check runs before inserting. index must be recomputed because the table length has
		// changed.
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			index = (hash & 0x7FFFFFFF) % table.length;
		}

		HashEntry e = new HashEntry(hash, key, value, table[index]);
		table[index] = e;
		count++;
		// Integer.MIN_VALUE means there was no previous mapping, so a stored Integer.MIN_VALUE
		// cannot be told apart from absence.
		return Integer.MIN_VALUE;
	}
	
	public synchronized int putIfAbsent(Object key, int value) {
		int hash = hashOf(key);
		int index = (hash & 0x7FFFFFFF) % table.length;
		
		for (HashEntry e = table[index] ; e != null ; e = e.next) {
			if ((e.hash == hash) && ObjectUtil.equal(e.key, key, identityKeys))
				return e.slot;
		}

		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			index = (hash & 0x7FFFFFFF) % table.length; 
		}

		HashEntry e = new HashEntry(hash, key, value, table[index]);
		table[index] = e;
		count++;
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Copies all of the mappings from the specified map to this ObjectIntHashtable.
	 * These mappings will replace any mappings that this ObjectIntHashtable had for any
	 * of the keys currently in the specified Map.
	 *
	 * @param t Mappings to be stored in this map
	 * @throws	NullPointerException if the specified Map is null.
	 *
	 */
	public synchronized void putAll(ObjectIntHashMap t) {
		for (int i = 0; i < t.table.length; i++) {
			for (HashEntry e = t.table[i] ; e != null ; e = e.next) {
				put(e.key, e.slot);
			}
		}
	}
	
	/**
	 * Clears this ObjectIntHashtable so that it contains no keys.
	 */
	public synchronized void clear() {
		// The bucket array keeps its length and the threshold is unchanged after clearing.
		if (count > 0) {
			for (int index = table.length; --index >= 0; ) {
				table[index] = null;
			}
			count = 0;
		}
    }
	
	private int hashOf(Object key) {
		return EncodingMap.hash(key, identityKeys);
	}

	public synchronized int get(Object key) {
		if (count > 0) {
			int hash = hashOf(key);
			int index = (hash & 0x7FFFFFFF) % table.length;

			for (HashEntry e = table[index]; e != null; e = e.next) {
				if ((e.hash == hash) && ObjectUtil.equal(e.key, key, identityKeys)) {
					if (identityKeys && e.key != key && e.key instanceof String)// prevent holding
						e.key =  key;										   // more than one string per slot
					return e.slot;
				}
			}
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Scans every bucket. If several keys share the value, the first in bucket order is returned.
	 * null means either no match or a null key.
	 */
	public synchronized Object getKey(int slot) {
		if (count > 0) {
			for (int index = 0; index < table.length; index++) {
				for (HashEntry e = table[index ] ; e != null ; e = e.next)
					if (e.slot == slot)
						return e.key;
			}
		}
		return null;
	}

	public synchronized int remove(Object key) {

		int hash = hashOf(key);
		int index = (hash & 0x7FFFFFFF) % table.length;

		HashEntry e = table[index];
		for (HashEntry prev = null; e != null; prev = e, e = e.next) {
			if ((e.hash == hash) && ObjectUtil.equal(e.key, key, identityKeys)) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					table[index] = e.next;
				}
				count--;
				return e.slot;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * keys() and values() walk the buckets in the same order, so their positions pair up as long
	 * as the map is unchanged between the calls.
	 */
	public synchronized Object[] keys() {
		Object ret[] = new Object[count];
		if (count > 0) {
			int j = 0;
			for (int i = 0; i < table.length; i++) {
				for (HashEntry e = table[i] ; e != null ; e = e.next)
					ret[j++] = e.key;
			}
		}
		return ret;
	}
	
	public synchronized int[] values() {
		int ret[] = new int[count];
		if (count > 0) {
			int j = 0;
			for (int i = 0; i < table.length; i++) {
				for (HashEntry e = table[i] ; e != null ; e = e.next)
					ret[j++] = e.slot;
			}
		}
		return ret;
	}

	public synchronized IntObjectList toPairList() {
		IntObjectList result = new IntObjectList(count + 5);
		if (count > 0) {
			for (int i = 0; i < table.length; i++)
				for (HashEntry e = table[i]; e != null; e = e.next)
					result.add(e.slot, e.key);
		}
		return result;
	}
	
	/**
	 * Every stored value must be a valid index into oldToNew. For example, a value of 2 with
	 * oldToNew {5, 7, 9} becomes 9.
	 */
	public synchronized void remapValues(int oldToNew[]) {
		for (int i = 0; i < table.length; i++) {
			for (HashEntry e = table[i] ; e != null ; e = e.next)
				e.slot = oldToNew[e.slot];
		}
			
	}
	
	/**
	 * Creates a clone of this hashtable.  Slow but effective.
	 *@return a clone of the hashtable.
	 */
	@Override
	public synchronized Object clone() {
		// The clone has the same number of buckets, so each chain is placed at the same index
		// without rehashing.
		ObjectIntHashMap result = new ObjectIntHashMap(table.length, loadFactor, identityKeys);
		for (int i = table.length; i-- > 0;)
			result.table[i] = (table[i] != null) ? (HashEntry) table[i].clone() : null;
		result.count = count;
		return result;
	}
	
}
