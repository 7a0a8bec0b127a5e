package com.dorlafen.global;

/**
 * Hashtable for Object keys and Object values.
 */
public class ObjectHashtable implements MapBase {
	/**
	 * used when hashing string keys to speed up case insensitive
	 * row of key characters.
	 */
	private static int[] upperCaseTable = new int[256];

	static {
		for (char x = 0; x < 256; x++)
			upperCaseTable[x] = Character.toUpperCase(x);
	}

	/**
	 * Buckets chained through HashEntry.next; a key's bucket is (hash & 0x7FFFFFFF) %
	 * table.length, so the length must never be zero.
	 */
	protected transient HashEntry table[];


	/**
	 * The total number of entries in the hash table.
	 */
	protected transient int count;

	/**
	 * With capacity 1 and load factor 0.75 this is 0, so the first put rehashes to 3 buckets
	 * before inserting.
	 */
	protected int threshold; // rehash once count reaches this

	private float loadFactor;
	private transient int initialCapacity;
	/**
	 * Chosen at construction and never changed, so hashes stored in entries stay valid.
	 */
	private boolean identityKeys; // For string, use identity

	/**
	 * Compute a hash code for the given key object. Strings, int[],
	 * short[], long[] and byte[] keys are hashed by content, a
	 * KeyWrapper by its wrapped key and anything else by hashCode().
	 * With the identity flag set, strings use a faster, case-insensitive
	 * hash code over a sparse sequence of characters.
	 */
	public final static int computeHash(Object key, boolean identity) {
		if (key instanceof KeyWrapper)
			key = ((KeyWrapper) key).asString();

		if (key instanceof String) {
			// Sampling starts at index 1, so the first character never counts and strings of
			// length 0 or 1 all hash to 0. Letters are upper-cased, so "abc" and "ABC" hash alike.
			if (identity) {
				// to speed up, use a subset of the key's characters as the hash.
				// Downside is this may cause more collisions.

				String string = (String) key;

				int hash = 0;
				int len = string.length();
				// Example: length 12 gives stride 3, sampling indexes 1, 4, 7 and 10.
				int stride = 1 + len / 5; // about five sampled characters
				for (int i = 1; i < len; i += stride) {
					char x = string.charAt(i);
					// The table covers only chars below 256; others go through
					// Character.toUpperCase.
					hash = 31 * hash + (x < 256 ? upperCaseTable[x] : Character.toUpperCase(x));
				}

				return hash;
			} else
				return key.hashCode();
		} else if (key instanceof byte[])
			return hashBytes((byte[]) key);
		else if (key == null)
			return 0;
		else if (key instanceof short[])
			return hashShorts((short[]) key);
		else if (key instanceof int[])
			return hashInts((int[]) key);
		else if (key instanceof long[])
			return hashLongs((long[]) key);

		// Any other array falls through to its identity hashCode, so equal-content arrays of other
		// types hash apart.
		return key.hashCode();
	}

	private final static int hashBytes(byte[] buffer) {
		int hash = 0;
		for (int i = 0; i < buffer.length; i++)
			hash = 31 * hash + (buffer[i] & 255);
		return hash;
	}


	private final static int hashShorts(short[] shortArray) {
		int hash = 0;
		for (int i = 0; i < shortArray.length; i++)
			hash = 31 * hash + shortArray[i];
		return hash;
	}

	private final static int hashInts(int[] shortArray) {
		int hash = 0;
		for (int i = 0; i < shortArray.length; i++)
			hash = 31 * hash + shortArray[i];
		return hash;
	}

	private final static int hashLongs(long[] shortArray) {
		// Accumulated in a long and truncated at the end, so only the low 32 bits are kept.
		long hash = 0;
		for (int i = 0; i < shortArray.length; i++)
			hash = 31 * hash + shortArray[i];
		return (int) hash;
	}

	public synchronized int size() {
		return count;
	}

	public boolean isIdentityKeys() {
		return identityKeys;
	}

	public ObjectHashtable(int initialCapacity, float loadFactor, boolean identity) {
		// A negative capacity becomes 11 and zero becomes 1, keeping the modulo in index
		// computation away from zero.
		if (initialCapacity < 0)
			initialCapacity = 11;
		else if (initialCapacity == 0)
			initialCapacity = 1;

		this.initialCapacity = initialCapacity;

		// A non-positive or NaN load factor becomes 0.75.
		if (loadFactor <= 0 || Float.isNaN(loadFactor))
			loadFactor = 0.75f;

		this.loadFactor = loadFactor;
		table = new HashEntry[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
		identityKeys = identity;
	}

	public ObjectHashtable(int initialCapacity, boolean identity) {
		this(initialCapacity, (float) 0.75, identity);
	}

	public ObjectHashtable() {
		this(11, (float) 0.75, false);
	}

	public ObjectHashtable(int initialCapacity) {
		this(initialCapacity, (float) 0.75, false);
	}

	public ObjectHashtable(int initialCapacity, float loadFactor) {
		this(initialCapacity, loadFactor, false);
	}

	/**
	 * Rehashes the contents of this hashtable into a new hashtable
	 * with a larger capacity. This method is called automatically when the
	 * number of keys in this hashtable exceeds its capacity and load factor.
	 */
	private void rehash() {
		int oldCapacity = table.length;
		HashEntry oldMap[] = table;

		// Growing to 2n+1 keeps sizes odd: 11, 23, 47. With load factor 0.75 the threshold for 23
		// is 17.
		int newCapacity = oldCapacity * 2 + 1;
		HashEntry newMap[] = new HashEntry[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		table = newMap;

		for (; oldCapacity-- > 0; ) {
			for (HashEntry old = oldMap[oldCapacity]; old != null; ) {
				HashEntry entry = old;
				old = old.next;

				// Stored hashes are reused, not recomputed. Entries are relinked in place, which
				// reverses their order within a bucket.
				int index = (entry.hash & 0x7FFFFFFF) % table.length;
				entry.next = newMap[index];
				newMap[index] = entry;
			}
		}
	}

	public Object addKey(Object key) {
		return put(key, key);
	}

	/**
	 * Stores the given value under the key, replacing any value
	 * previously associated with it.
	 *
	 * @param key   is the key to use for hashing.
	 * @param value is the value to store.
	 * @return the previously associated value or null if there was no
	 * association.
	 */
	public synchronized Object put(Object key, Object value) {
		// The existing-key search runs before the threshold check, so replacing a value never
		// triggers a rehash.
		int hash = hashOf(key);
		int index = (hash & 0x7FFFFFFF) % table.length;

		for (HashEntry entry = table[index]; entry != null; entry = entry.next) {
			if ((entry.hash == hash) && Equality.matches(entry.key, key, identityKeys)) {
				Object old = entry.value;
				entry.value = value;
				return old;
			}
		}

		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();

			// The index must be recomputed because rehash changed table.length.
			index = (hash & 0x7FFFFFFF) % table.length;
		}

		// Creates the new entry.
		HashEntry entry = new HashEntry(hash, key, value, table[index]);
		table[index] = entry;
		++count;

		return null;
	}

	public synchronized Object putIfAbsent(Object key, Object value) {
		// Returns the existing value untouched. A null return means either a new insert or an
		// existing null value.
		int hash = hashOf(key);
		int index = (hash & 0x7FFFFFFF) % table.length;

		for (HashEntry entry = table[index]; entry != null; entry = entry.next) {
			if ((entry.hash == hash) && Equality.matches(entry.key, key, identityKeys))
				return entry.value;
		}

		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();

			index = (hash & 0x7FFFFFFF) % table.length;
		}

		// Creates the new entry.
		HashEntry entry = new HashEntry(hash, key, value, table[index]);
		table[index] = entry;
		++count;

		return null;
	}

	/**
	 * Gets the value for the key or, if it has no mapping or its TimedValue
	 * has expired, inserts the key with a new TimedValue for the given time
	 * to live. This operation is atomic since the hashtable is locked and
	 * thereby can be used for synchronization of computations among threads.
	 *
	 * @return the existing value or null if a new entry was inserted.
	 */
	public Object getOrCompute(Object key, int timeToLive) {
		// Hashing depends only on the key and the fixed identity flag, so it can run outside the
		// lock.
		int hash = hashOf(key);

		synchronized (this) {
			int index = (hash & 0x7FFFFFFF) % table.length;
			HashEntry entry = table[index];

			while (entry != null) {
				if ((entry.hash == hash) && Equality.matches(entry.key, key, identityKeys)) {
					// An expired TimedValue counts as absent and is replaced in place by a new
					// one, so the entry and count stay as they were.
					if ((entry.value instanceof TimedValue) && ((TimedValue) entry.value).isExpired()) {
						entry.value = new TimedValue(timeToLive);
						return null;
					}
					return entry.value;
				}

				entry = entry.next;
			}

			if (count >= threshold) {
				// Rehash the table if the threshold is exceeded
				rehash();

				index = (hash & 0x7FFFFFFF) % table.length;
			}

			// Creates the new entry with a timed value as the default value.
			entry = new HashEntry(hash, key, new TimedValue(timeToLive), table[index]);
			table[index] = entry;
			++count;
		}

		// The caller tells a fresh insert by null and can then fetch the new TimedValue with get.
		return null;
	}

	public synchronized void putAll(ObjectHashtable t) {
		for (int i = 0; i < t.table.length; i++) {
			for (HashEntry e = t.table[i]; e != null; e = e.next) {
				put(e.key, e.value);
			}
		}
	}

	public void forEach(EntryVisitor visitor) {
		// The visitor runs while this table's lock is held, so other threads' calls block until it
		// returns.
		synchronized (this) {
			for (int i = 0; i < table.length; i++) {
				for (HashEntry e = table[i]; e != null; e = e.next) {
					visitor.visit(e.key, e.value);
				}
			}

		}
	}

	public synchronized void clear() {
		// Buckets are emptied, but the table keeps its grown length.
		if (count > 0) {
			int i = table.length;
			while (--i >= 0) {
				table[i] = null;
			}
			count = 0;
		}
	}

	protected int hashOf(Object key) {
		return computeHash(key, identityKeys);
	}

	public synchronized Object get(Object key) {
		if (count > 0) {
			int hash = hashOf(key);
			int index = (hash & 0x7FFFFFFF) % table.length;

			for (HashEntry e = table[index]; e != null; e = e.next) {
				if ((e.hash == hash) && Equality.matches(e.key, key, identityKeys)) {
					// Hits feed shrinkTo, which drops entries with few hits first.
					e.hits++;

					if (identityKeys && e.key != key && e.key instanceof String)
						e.key = key; // Reuse key with same identity first time

					return e.value;
				}
			}
		}

		return null;
	}

	public synchronized Object getKey(Object value) {
		if (count > 0) {
			for (int i = 0; i < table.length; i++) {
				for (HashEntry e = table[i]; e != null; e = e.next) {
					// Linear scan over all buckets. When several keys share the value, the first
					// one in bucket order is returned.
					if (Equality.matches(e.value, value, identityKeys))
						return e.key;
				}
			}
		}

		return null;
	}

	public synchronized boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (!(obj instanceof ObjectHashtable))
			return false;

		ObjectHashtable other = (ObjectHashtable) obj;

		if (other.size() != size())
			return false;

		for (int i = 0; i < table.length; i++) {
			for (HashEntry e = table[i]; e != null; e = e.next) {
				// A null value needs containsKey too, because get also returns null for an absent
				// key.
				if (e.value == null) {
					if ((other.get(e.key) != null) || !other.containsKey(e.key))
						return false;
				} else if (!Equality.matches(e.value, other.get(e.key), identityKeys))
					return false;
			}
		}

		return true;
	}

	/**
	 * Utility method to fetch out all possible keys (a single value can
	 * be stored under several keys).
	 */
	public synchronized void collectKeys(ObjectArrayList keys, Object value) {
		if (count > 0) {
			for (int i = 0; i < table.length; i++) {
				for (HashEntry e = table[i]; e != null; e = e.next) {
					if (Equality.matches(e.value, value, identityKeys))
						keys.add(e.key);
				}
			}
		}
	}

	public synchronized boolean containsKey(Object key) {
		if (count > 0) {
			int hash = hashOf(key);
			int index = (hash & 0x7FFFFFFF) % table.length;

			for (HashEntry e = table[index]; e != null; e = e.next) {
				if ((e.hash == hash) && Equality.matches(e.key, key, identityKeys))
					return true;
			}
		}

		return false;
	}

	public synchronized Object remove(Object key) {
		if (count > 0) {
			// The empty check skips hashing when nothing can match.
			int hash = hashOf(key);
			int index = (hash & 0x7FFFFFFF) % table.length;

			HashEntry e = table[index];
			HashEntry prev = null;

			while (e != null) {
				if ((e.hash == hash) && Equality.matches(e.key, key, identityKeys)) {
					if (prev != null)
						prev.next = e.next;
					else
						table[index] = e.next;

					count--;
					Object oldValue = e.value;
					// The unlinked entry's value is cleared after being saved for the return.
					e.value = null;

					return oldValue;
				}

				prev = e;
				e = e.next;
			}
		}

		return null;
	}

	public synchronized Object[] values() {
		// Values come out in bucket order. keys() walks the same order, so indexes line up between
		// the two.
		Object values[] = new Object[count];

		if (count > 0) {
			int index = 0;

			for (int i = 0; i < table.length; i++) {
				for (HashEntry e = table[i]; e != null; e = e.next)
					values[index++] = e.value;
			}
		}

		return values;
	}

	public synchronized Object[] keys() {
		Object[] keys = new Object[count];

		if (count > 0) {
			int index = 0;

			for (int i = 0; i < table.length; i++) {
				for (HashEntry e = table[i]; e != null; e = e.next)
					keys[index++] = e.key;
			}
		}

		return keys;
	}

	/**
	 * Makes sure the count is less than y by decreasing,
	 * over time, how often entries are used (looked up).
	 */
	public void shrinkTo(int y) {
		// Example: y = 30 gives testcount 20. Passes drop entries with at most 2, 4, 8... hits,
		// alternating scan direction, while surviving entries' hits are halved.
		if (count >= y) {
			// Decrease size to 2/3 of y, each time
			// decimating all available entries by dividing
			// all counts, each half the previous round.
			int testcount = 2 * y / 3;
			int threshold = 2;
			boolean forward = true;

			while (count > testcount) {
				purge(testcount, threshold, forward);

				threshold <<= 1;
				forward = !forward;
			}
		}
	}

	/**
	 * Forward scans from bucket 0 upward and backward from the last bucket down; start is the
	 * step.
	 */
	private synchronized void purge(int y, int threshold, boolean forward) {
		int start, end;

		if (forward) {
			start = 1;
			end = 0;
		} else {
			start = -1;
			end = table.length - 1;
		}

		int i = end;

		// Shrink to 2/3rd
		while ((forward) ? (i < table.length) : (i >= 0)) {
			HashEntry last = table[i];
			HashEntry parent = null;

			while (last != null) {
				// Drop rarely used entries
				if ((last.hits <= threshold)) {
					if (parent == null)
						table[i] = last.next;
					else
						parent.next = last.next;

					count--;

					// Stops the purge once count reaches y.
					if (count <= y)
						return;
				} else {
					// Half all hits to level the playing field
					last.hits >>>= 1; // half it, 1001 becomes 100

					if (parent == null)
						table[i] = parent = last;
					else {
						parent.next = last;
						parent = last;
					}
				}

				last = last.next;
			}

			i += start;
		}
	}

	public synchronized Object[][] keysAndValues() {
		Object keys[] = new Object[count];
		Object values[] = new Object[count];

		if (count > 0) {
			int index = 0;

			for (int i = 0; i < table.length; i++) {
				for (HashEntry e = table[i]; e != null; e = e.next) {
					keys[index] = e.key;
					values[index++] = e.value;
				}
			}
		}

		return new Object[][]{keys, values};
	}

	public synchronized Object clone() {
		// The same capacity keeps every bucket index valid in the copy; the threshold is
		// recomputed from it.
		ObjectHashtable copy = new ObjectHashtable(table.length, loadFactor, identityKeys);

		for (int i = table.length; i-- > 0; ) {
			copy.table[i] = (table[i] != null) ? (HashEntry) table[i].clone() : null;
		}

		copy.count = count;
		return copy;
	}

	public synchronized Object copy() {
		ObjectHashtable copy = new ObjectHashtable(table.length, loadFactor, identityKeys);

		for (int i = table.length; i-- > 0; ) {
			copy.table[i] = (table[i] != null) ? (HashEntry) table[i].copy() : null;
		}

		copy.count = count;

		return copy;
	}
}
