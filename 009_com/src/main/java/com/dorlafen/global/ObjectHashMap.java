package com.dorlafen.global;

/**
 * A chained hash table with optionally case-insensitive keys. Each entry counts
 * its lookups so that rarely used entries can be evicted when the table is trimmed.
 */
public class ObjectHashMap implements ResultSource, BooleanMatcher {

	/**
	 * Uppercase forms of chars 0 to 255 are computed once, so the case-insensitive hash skips
	 * Character.toUpperCase for them. Chars above 255 still call it.
	 */
	private static int[] UPPER_CASE_TABLE = new int[256];

	static {
		for (char c = 0; c < 256; c++){
		    UPPER_CASE_TABLE[c] = Character.toUpperCase(c);
		}

	}

	/**
	 * A DelimitedName hashes as its joined String. Primitive arrays hash by contents, so equal
	 * arrays land in the same bucket. Null hashes to 0.
	 */
	public static final int hash(Object key, boolean ignoreCase) {

		if (key instanceof DelimitedName) {
			key = ((DelimitedName)key).getJoined();
		}

		if (key instanceof String) {
		    if (ignoreCase) {
		        String s = (String)key;
		        int hash = 0;
		        int len = s.length();
		        // Samples chars from index 1 in steps of 1+len/5. For length 12 the step is 3, so
		        // indices 1, 4, 7 and 10 are read. Strings of length 0 or 1 hash to 0. Keys
		        // differing only in case, or only at unread positions, share a hash, and areEqual
		        // decides.
		        int increment = 1 + len / 5;
                int i = 1;
                while (i < len) {
                    char ch = s.charAt(i);
                    int n = ch < 256 ? UPPER_CASE_TABLE[ch] : Character.toUpperCase(ch);
                    hash = 31 * hash + n;
                    i = i + increment;
                }
                return hash;
            }

            // This differs from the case-insensitive hash, so an entry hashed under one case
            // setting is not found under the other.
            return key.hashCode();
        } 
        if (key instanceof byte[]) {
            return hashBytes((byte[]) key);
        }

		if (key == null) return 0;

		if (key instanceof short[]) {
		    return hashShorts((short[])key);
        }

        if (key instanceof int[]) {
            return hashInts((int[])key);
        }

        if (key instanceof long[]) {
            return hashLongs((long[])key);
        }

		return key.hashCode();

	}

	private static final int hashBytes(byte[] key) {
		int hash = 0;
		for (int i = 0; i < key.length; i++) {
			int n = key[i];
			// Bytes count as unsigned, e.g. -1 adds 255.
			if (n < 0) n += 256;
			hash = 31 * hash + n;
		}
		return hash;

	}

	private static final int hashShorts(short[] key) {
		int hash = 0;
		for (int i = 0; i < key.length; i++) {
			hash = 31 * hash + key[i];
		}
		return hash;

	}

	private static final int hashInts(int[] key) {
		int hash = 0;
		for (int i = 0; i < key.length; i++) {
			hash = 31 * hash + key[i];
		}
		return hash;

	}

	private static final int hashLongs(long[] key) {
		long hash = 0;
		for (int i = 0; i < key.length; i++) {
			hash = 31*hash + key[i];
		}

		// Accumulated in a long and truncated to the low 32 bits.
		return (int)hash;

	}

	/**
	 * Main storage for keys and values.
	 */
	protected transient ObjectEntry[] buckets;

	/**
	 * Number of items in store.
	 */
	protected transient int count;

	/**
	 * Level at which store will rehash when grows larger.
	 */
	protected int threshold;

	private float loadFactor;

	private transient int initialCapacity;

	private boolean caseInsensitive;

	public synchronized int size() {
		return count;
	}

	public boolean isCaseInsensitive() {
		return this.caseInsensitive;
	}

	/**
	 * Create a new map.
	 *
	 * @param	capacity	initial number of buckets
	 * @param	loadFactor 	fill ratio at which the table grows
	 * @param caseInsensitive true if keys are case insensitive
	 */
	public ObjectHashMap(int capacity, float loadFactor, boolean caseInsensitive) {
		// A negative capacity becomes 11 and zero becomes 1. A non-positive or NaN load factor
		// becomes 0.75.
		if (capacity < 0) capacity = 11;
		else if (capacity == 0) capacity = 1;
		this.initialCapacity = capacity;

		if (loadFactor <= (float)0.0 || Float.isNaN(loadFactor)) loadFactor = (float)0.75;
		this.loadFactor = loadFactor;
		this.buckets = new ObjectEntry[initialCapacity];
		this.threshold = (int)(capacity * loadFactor);
		this.caseInsensitive = caseInsensitive;
	}

	public ObjectHashMap(int capacity, boolean caseInsensitive) {
		this(capacity, 0.75f, caseInsensitive);
	}

	public ObjectHashMap() {
		this(11, 0.75f, false);
	}

	/**
	 * Create a new map.
	 *
	 * @param	maxItems	initial number of buckets
	 */
	public ObjectHashMap(int maxItems) {
		this(maxItems, 0.75f, false);
	}

	/**
	 * Create a new map.
	 *
	 * @param	maxItems 	initial number of buckets
	 * @param	loadFactor 	fill ratio at which the table grows
	 */
	public ObjectHashMap(int maxItems, float loadFactor) {
		this(maxItems, loadFactor, false);
	}

	/**
	 * Add existing rows to the new, bigger table.
	 */
	private void rehash() {
		int oldCapacity = this.buckets.length;
		ObjectEntry[] oldMap = this.buckets;
		// Grows to 2n+1. The stored hashes are reused, so no key is hashed again. Chain order
		// reverses.
		int newCapacity = (oldCapacity * 2) + 1;
		ObjectEntry[] newMap = new ObjectEntry[newCapacity];
		threshold = (int)(newCapacity * loadFactor);
		this.buckets = newMap;
		// Add back existing entries.
		for (int i = oldCapacity ; i-- > 0 ;) {
			for (ObjectEntry old = oldMap[i] ; old != null;) {
				ObjectEntry e = old;
				old = old.next;
				// Find new place
				int index = (e.hash & 0x7FFFFFFF) % this.buckets.length;
				e.next = newMap[index];
				newMap[index] = e;
			}
		}
	}

	public Object add(Object key) {
		return put(key, key);
	}

	/**
	 * Returns the previous value, or null for a new key. A previous null value also returns null.
	 * On a match the stored key object is kept.
	 */
	public synchronized Object put(Object key, Object value) {

		int hash = hash(key);
		int index = (hash & 0x7FFFFFFF) % this.buckets.length;

		for (ObjectEntry e = this.buckets[index] ; e != null ; e = e.next) {
			if (e.hash == hash && Equality.isEqual(e.key, key, this.caseInsensitive)) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		if (this.count >= this.threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			index = (hash & 0x7FFFFFFF) % this.buckets.length;
		}

		// Creates the new entry.
		ObjectEntry e = new ObjectEntry(hash, key, value, this.buckets[index]);
		this.buckets[index] = e;
		this.count++;
		return null;
	}

	/**
	 * An existing value is returned untouched. Null means the new value was stored, or the
	 * existing value is null.
	 */
	public synchronized Object putIfAbsent(Object key, Object value) {

		int hash = hash(key);
		int index = (hash & 0x7FFFFFFF) % this.buckets.length;

		for (ObjectEntry e = this.buckets[index] ; e != null ; e = e.next) {
			if (e.hash == hash && Equality.isEqual(e.key, key, this.caseInsensitive)) {
				return e.value;
			}
		}
		if (this.count >= this.threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			index = (hash & 0x7FFFFFFF) % this.buckets.length;
		}

		// Creates the new entry.
		ObjectEntry e = new ObjectEntry(hash, key, value, this.buckets[index]);
		this.buckets[index] = e;
		this.count++;
		return null;

	}

	public Object acquire(Object key, int waitTimePeriod) {

		// Computed outside the lock because it depends only on the key and the map's case setting.
		int hash = hash(key);

		synchronized (this) {
			int index = (hash & 0x7FFFFFFF) % this.buckets.length;

			for (ObjectEntry e = this.buckets[index] ; e != null ; e = e.next) {
				if (e.hash == hash && Equality.isEqual(e.key, key, this.caseInsensitive)) {
					// A locked LockMarker counts as absent. A fresh marker entry goes to the chain
					// head, ahead of the locked one, and the null return tells the caller it
					// installed that marker.
					if (e.value instanceof LockMarker && ((LockMarker)e.value).isLocked()) {
						break;
					} else {
						return e.value;
					}
				}
			}

			if (this.count >= this.threshold) {
				// Rehash the table if the threshold is exceeded
				rehash();
				index = (hash & 0x7FFFFFFF) % this.buckets.length;
			}

			// Creates the new entry.
			ObjectEntry e = new ObjectEntry(hash, key, new LockMarker(waitTimePeriod), this.buckets[index]);
			this.buckets[index] = e;
			this.count++;
			return null;
		}

	}

	/**
	 * Copies all of the mappings from the specified map to this one.
	 *
	 * These mappings replace any mappings that this map had for any of the keys
	 * currently in the specified Map.
	 *
	 * @param t mappings to be stored in this map
	 *
	 * @throws NullPointerException if the specified map is null
	 */
	public synchronized void putAll(ObjectHashMap t) {
		// Keys are hashed again with this map's case setting.
		for (int i = 0 ; i < t.buckets.length ; i++) {
			for (ObjectEntry e = t.buckets[i] ; e != null ; e = e.next) {
				put(e.key, e.value);
			}
		}
	}

	public synchronized void forEachEntry(RedBlackTreeMap treeMap) {
		for (int i = 0 ; i < this.buckets.length ; i++) {
			for (ObjectEntry e = this.buckets[i] ; e != null ; e = e.next) {
				treeMap.put(e.key, e.value);
			}
		}
	}


	/**
	 * Clears this hashtable so that it contains no keys.
	 */
	public synchronized void clear() {
		if (this.count > 0) {
			for (int index = this.buckets.length ; --index >= 0 ;)
				this.buckets[index] = null;
			this.count = 0;
		}
	}

	protected int hash(Object key) {
		return hash(key, this.caseInsensitive);
	}

	public Object get(Object key) {
		return lookup(key, this.caseInsensitive);
	}

	/**
	 * Looks up key and returns associated value.
	 *
	 * @param key the key.
	 * @return value object.
	 */
	public synchronized Object lookup(Object key, boolean ignoreCase) {
		if (this.count > 0) {
			int hash = hash(key);
			// The bucket comes from this map's case setting, and ignoreCase changes only the
			// comparison. On a case-sensitive map, a key in different case usually hashes to
			// another bucket and is missed.
			int index = (hash & 0x7FFFFFFF) % this.buckets.length;

			for (ObjectEntry e = this.buckets[index] ; e != null ; e = e.next) {
				if (e.hash == hash && Equality.isEqual(e.key, key, ignoreCase)) {
					// Hit counts decide which entries trimTo evicts.
					e.hits++; 
					// Replacing the stored key keeps the bucket valid, because a match already
					// required e.hash to equal this key's hash.
					if (ignoreCase && e.key != key && e.key instanceof String) {
						e.key = key;
					}
					return e.value;
				}
			}
		}
		return null;
	}

	public synchronized Object keyOf(Object value) {
		if (this.count > 0) {
			for (int i = 0 ; i < this.buckets.length ; i++) {
				for (ObjectEntry entry = this.buckets[i] ; entry != null ; entry = entry.next) {
					if (Equality.isEqual(entry.value, value, this.caseInsensitive)) {
						return entry.key;
					}
				}
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object that) {
		return test(that, this.caseInsensitive);
	}

	@Override
	public synchronized int hashCode() {
		// Equal maps hold the same number of entries.
		return this.count;
	}

	@Override
	public boolean test(Object that, boolean ignoreCase) {
		if (that == this) return true;
		if (!(that instanceof ObjectHashMap)) return false;
		// The other map is copied under its own lock before this map's lock is taken.
		Object[][] t = ((ObjectHashMap)that).keysAndValues();
		synchronized (this) {
			if (t[0].length != this.count) return false;
			for (int i = 0 ; i < t[0].length ; i++) {
				// A null value matches only if this map holds the key with a null value, which get
				// alone cannot tell from a missing key. These lookups raise hit counts on this
				// map.
				if (t[1][i] == null) {
					if (this.get(t[0][i]) == null && this.containsKey(t[0][i])) continue;
					return false;
				}
				if (!Equality.isEqual(t[1][i], get(t[0][i]), ignoreCase)) {
					return false;
				}
			}
			return true;
		}
	}

	public synchronized void collectKeysForValue(ObjectArrayList keySet, Object value) {
		if (this.count > 0) {
			for (int i = 0 ; i < this.buckets.length ; i++) 
				for (ObjectEntry entry = this.buckets[i] ; entry != null ; entry = entry.next)
					if (Equality.isEqual(entry.value, value, this.caseInsensitive))
						keySet.add(entry.key);
		}
	}

	public synchronized boolean containsKey(Object key) {  
		if (this.count > 0) {
			int hash = hash(key);
			int index = (hash & 0x7FFFFFFF) % this.buckets.length;
			for (ObjectEntry e = this.buckets[index] ; e != null ; e = e.next) {
				if (e.hash == hash && Equality.isEqual(e.key, key, this.caseInsensitive)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes the key (and its corresponding value) from this hashtable. This
	 * method does nothing if the key is not present in the hashtable.
	 *
	 * @param key the key that needs to be removed
	 * @return the value to which the key had been mapped in this hashtable, or
	 *         <code>null</code> if the key did not have a mapping
	 */
	public synchronized Object remove(Object key) {
		if (this.count > 0) {
			int hash = hash(key);
			int index = (hash & 0x7FFFFFFF) % this.buckets.length;
			ObjectEntry e = this.buckets[index];
			for (ObjectEntry prev = null ; e != null ; prev = e, e = e.next) {
				if (e.hash == hash && Equality.isEqual(e.key, key, this.caseInsensitive)) {
					if (prev != null) {
						prev.next = e.next;
					} else {
						this.buckets[index] = e.next;
					}
					this.count--;
					Object oldValue = e.value;
					// The unlinked entry's value is cleared before returning.
					e.value = null;
					return oldValue;
				}
			}
		}
		return null;
	}

	/**
	 * Returns all values.
	 */
	synchronized public Object[] values() {
		Object[] r = new Object[this.count];
		int j = 0;
		if (this.count > 0) {
			for (int i = 0; i < this.buckets.length; i++) {
				for (ObjectEntry e = this.buckets[i]; e != null; e = e.next) {
					r[j++] = e.value;
				}
			}
		}
		return r;

	}
	/**
	 * Returns all keys.
	 */
	synchronized public Object[] keys() {
		// Traversal order matches values(), so the two arrays pair by index.
		Object[] r = new Object[this.count];
		int j = 0;
		if (this.count > 0) {
			for (int i = 0; i < this.buckets.length; i++) {
				for (ObjectEntry e = this.buckets[i]; e != null; e = e.next) {
					r[j++] = e.key;
				}
			}
		}
		return r;

	}

	/**
	 * Nothing happens while count is below keepItems. At 300 the target is 200. Survivors are
	 * halved each pass while floor doubles 2, 4, 8, so every entry eventually falls under the
	 * floor and the loop ends. A keepItems of 0 or 1 empties the map. Each evict pass takes the
	 * lock separately.
	 */
	public void trimTo(int keepItems) {
		if (this.count < keepItems) return;
		// evict rarely used entries until two thirds of the limit remain,
		// raising the hit floor and alternating the scan direction each pass
		int maxItems = keepItems * 2 / 3;
		int floor = 2;
		boolean ascending = true;
		while (this.count > maxItems) {
			evict(maxItems, floor, ascending);
			floor <<= 1;
			ascending = !ascending;
		}

	}

	private synchronized void evict(int keepItems, int floor, boolean ascending) {

		int start;
		int increment;
		int limit;
		if (ascending) {
			start = 0;
			increment = 1;
			limit = this.buckets.length;
		} else {
			start = this.buckets.length - 1;
			increment = -1;
			limit = 0;
		}
		// The descending scan includes index 0 because the test is i >= 0.
		for (int i = start; ascending && i < limit || !ascending && i >= limit; i += increment) {
			ObjectEntry ee;
			ObjectEntry prevEe;
			for (ee = this.buckets[i], prevEe = null; ee != null; ee = ee.next) {
				if (ee.hits <= floor) {
					if (prevEe == null) {
						this.buckets[i] = ee.next;
					} else {
						prevEe.next = ee.next;
					}
					this.count--;
					// Reaching keepItems ends the whole pass.
					if (this.count <= keepItems) return;
				} else {
					// Halving makes old popularity fade, so an entry needs fresh lookups to
					// outlast later passes.
					ee.hits >>>= 1;
					if (prevEe == null) {
						prevEe = ee;
						this.buckets[i] = prevEe;
					} else {
						prevEe.next = ee;
						prevEe = ee;
					}
				}
			}
		}

	}

	synchronized public Object[][] keysAndValues() {
		Object[] r0 = new Object[this.count];
		Object[] r1 = new Object[this.count];
		if (this.count > 0) {
			int j = 0;
			for (int i = 0; i < this.buckets.length; i++) {
				for (ObjectEntry e = this.buckets[i]; e != null; e = e.next) {
					r0[j] = e.key;
					r1[j++] = e.value;
				}
			}
		}
		return new Object[][] { r0, r1};
	}

	@Override
	public synchronized Object clone() {
		// The bucket count is the same, so copied chains keep their positions without rehashing.
		// The count is copied, not recounted.
		ObjectHashMap p = new ObjectHashMap(this.buckets.length, this.loadFactor, this.caseInsensitive);
		for (int i = this.buckets.length; i-- > 0; ) {
			p.buckets[i] = this.buckets[i] == null ? null : (ObjectEntry)this.buckets[i].clone();
		}
		p.count = this.count;
		return p;
	}

	@Override
	public synchronized Object poll() {
		ObjectHashMap p = new ObjectHashMap(this.buckets.length, this.loadFactor, this.caseInsensitive);
		for (int i = this.buckets.length; i-- > 0; ) {					
			p.buckets[i] = this.buckets[i] == null ? null : (ObjectEntry)this.buckets[i].deepCopy();
		}
		p.count = this.count;
		return p;
	}

}
