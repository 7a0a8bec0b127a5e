/*
 * Hash table from object keys to int values, using separate chaining in an Entry array with bucket
 * index (hash & 0x7FFFFFFF) % table.length. Because values are primitive, put, putIfAbsent, get
 * and remove return Integer.MIN_VALUE for a missing key, and a stored MIN_VALUE looks the same.
 * compareMode is fixed at construction and passed to both ObjectHashMap.hash and Equality.isEqual,
 * so it decides which keys count as the same. When an insert finds count at threshold, the table
 * grows from n to 2n+1 buckets before the new entry is linked at the head of its chain.
 */
package com.dorlafen.global;

public class ObjectIntHashMap implements Copyable {

	private transient Entry[] table;
	private transient int count;
	/**
	 * Entry count at which the next new key triggers rehash; it is capacity times loadFactor,
	 * truncated.
	 */
	private int threshold;
	private float loadFactor;
	private transient int initialCapacity;
	private boolean compareMode;

	public synchronized int size() {
		return this.count;
	}

	public boolean isCompareMode() {
		return compareMode;
	}

	/**
	 * Maps each element to its array index; a null array gives an empty map, and a repeated
	 * element ends up with its last index because put overwrites.
	 */
	public static ObjectIntHashMap of(Object[] a) {
		return ofRange(a, 0, a == null ? 0 : a.length, false);
	}

	public static ObjectIntHashMap of(Object[] a, boolean compareMode) {
		return ofRange(a, 0, a == null ? 0 : a.length, compareMode);
	}

	public static ObjectIntHashMap ofRange(Object[] a, int offset, int count) {
		return ofRange(a, offset, count, false);
	}

	/**
	 * Stored values are absolute array positions, so offset 2 and count 3 store indices 2, 3 and
	 * 4; the table starts with count plus 16 buckets.
	 */
	public static ObjectIntHashMap ofRange(Object[] a, int offset, int count, boolean compareMode) {
		ObjectIntHashMap map = new ObjectIntHashMap(count + 16, compareMode);
		int end = offset + count;
		for (int i = offset; i < end; i++) {
			map.put(a[i], i);
		}
		return map;
	}

	/**
	 * A negative capacity becomes 11 and zero becomes 1; a non-positive or NaN load factor becomes
	 * 0.75. Capacity 20 with load factor 0.75 gives threshold 15.
	 */
	public ObjectIntHashMap(int initialCapacity, float loadFactor, boolean compareMode) {
		if (initialCapacity < 0) {
			initialCapacity = 11;
		} else if (initialCapacity == 0) // 0 <= initialCapacity < 1
		{
			initialCapacity = 1;
		}
		this.initialCapacity = initialCapacity;

		if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
			loadFactor = 0.75f;
		}
		this.loadFactor = loadFactor;
		table = new Entry[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
		this.compareMode = compareMode;
	}

	public ObjectIntHashMap(int initialCapacity, boolean compareMode) {
		this(initialCapacity, 0.75f, compareMode);
	}

	public ObjectIntHashMap(int initialCapacity) {
		this(initialCapacity, 0.75f, false);
	}

	// 当key数量达到threshold时扩容
	private void rehash() {
		int oldCapacity = table.length;
		Entry[] oldMap = table;
		int newCapacity = oldCapacity * 2 + 1;

		Entry[] newMap = new Entry[newCapacity];
		threshold = (int) (newCapacity * loadFactor);
		table = newMap;

		for (int i = oldCapacity; i-- > 0;) {
			for (Entry old = oldMap[i]; old != null;) {
				Entry e = old;
				old = old.next;
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}

		}
	}

	/**
	 * If the key exists, updates it in place and returns the old value. The threshold check runs
	 * only for new keys, and the index is recomputed because rehash changed the table length; with
	 * threshold 15 and 15 entries, the 16th distinct key grows the table first.
	 */
	public synchronized int put(Object key, int value) {
		// Check if entry already exists
		Entry e;
		int hash = hash(key);
		// Masking the sign bit keeps the remainder non-negative when the hash is negative.
		int index = (hash & 0x7FFFFFFF) % table.length;
		for (e = table[index]; e != null; e = e.next) {
			if ((e.hash == hash) && Equality.isEqual(e.key, key, compareMode)) {
				// Update current entry.
				int oldValue = e.value;
				e.value = value;
				return oldValue;
			}
		}
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			index = (hash & 0x7FFFFFFF) % table.length;
		}
		// Creates the new entry.
		e = new Entry(hash, key, value, table[index]);
		table[index] = e;
		count++;
		return Integer.MIN_VALUE;
	}

	/**
	 * Same as put, except that an existing value is left untouched and returned.
	 */
	public synchronized int putIfAbsent(Object key, int value) {
		// Check if entry already exists
		Entry e;
		int hash = hash(key);
		int index = (hash & 0x7FFFFFFF) % table.length;
		for (e = table[index]; e != null; e = e.next) {
			if ((e.hash == hash) && Equality.isEqual(e.key, key, compareMode)) {
				return e.value;
			}
		}
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			index = (hash & 0x7FFFFFFF) % table.length;
		}
		// Creates the new entry.
		e = new Entry(hash, key, value, table[index]);
		table[index] = e;
		count++;
		return Integer.MIN_VALUE;
	}

	/**
	 * Copies t's entries through put, so keys already present take t's values.
	 */
	public synchronized void putAll(ObjectIntHashMap t) {

		for (int i = 0; i < t.table.length; i++) {
			for (Entry e = t.table[i]; e != null; e = e.next) {
				this.put(e.key, (e.value));
			}
		}
	}

	/**
	 * Nulls every bucket but keeps the grown table and its threshold.
	 */
	public synchronized void clear() {
		if (count > 0) {
			int i = table.length;
			while (--i >= 0) {
				table[i] = null;
			}
			count = 0;
		}
	}

	private int hash(Object s) {
		return ObjectHashMap.hash(s, compareMode);
	}

	/**
	 * In compareMode, a match on a different String object replaces the stored key with the
	 * caller's reference, so this query also changes the map.
	 */
	public synchronized boolean containsKey(Object key) {
		if (count > 0) {
			int hash = hash(key);
			int index = (hash & 0x7FFFFFFF) % table.length;
			Entry e;
			for (e = table[index]; e != null; e = e.next) {
				if ((e.hash == hash) && Equality.isEqual(e.key, key, compareMode)) {
					if (compareMode && e.key != key && e.key instanceof String) {
						e.key = key; // String类型可以直接变量
					}
					return true;
				}
			}
		}
		return false;
	}

	// 获取上次设置的值，因为存在值可以为0,-1. null, "0"无法区分
	public int get(Object key) {
		if (count > 0) {
			int hash = hash(key);
			return lookup(hash, key);
		} else {
			return Integer.MIN_VALUE;
		}
	}

	// 获取上次设置的值，因为存在值可以为0,-1. null, "0"无法区分
	public int getByHash(int hash, Object key) {
		if (hash > 0) {
			int v = lookup(hash, key);
			if (v == Integer.MIN_VALUE) {
				int hash_1 = hash(key);
				if (hash_1 != hash) {
					v = lookup(hash_1, key);
				}
			}
			return v;
		} else {
			return get(key);
		}
	}

	// 获取上次设置的值，因为存在值可以为0,-1. null, "0"无法区分
	private synchronized int lookup(int hash, Object key) {
		Entry tt;
		if (count > 0) {
			int index = (hash & 0x7FFFFFFF) % table.length;
			for (tt = table[index]; tt != null; tt = tt.next) {
				if (tt.hash == hash && Equality.isEqual(tt.key, key, compareMode)) { // 有可能tt.key==key,故要用equals
					if (compareMode && tt.key != key && tt.key instanceof String) {
						tt.key = key; // String类型可以直接变量
					}
					return tt.value;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	// 根据值找到对应的key,若是多个key对应同一个值，返回第一个找到的key(若是可以确保值唯一，适当使用，比如Unique,ColumnType等)
	public synchronized Object keyFor(int value) {
		Entry e;
		int i = 0;
		if (count > 0) {
			for (i = 0; i < table.length; i++) {
				for (e = table[i]; e != null; e = e.next) {
					if (e.value == value) {
						return e.key;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Unlinks the match by patching its predecessor or the bucket head, and returns its value, or
	 * Integer.MIN_VALUE when the key is absent.
	 */
	public synchronized int remove(Object key) {
		if (count > 0) {
			int index;
			Entry e;
			Entry prev;
			int hash = hash(key);
			index = (hash & 0x7FFFFFFF) % table.length;
			for (e = table[index], prev = null; e != null; prev = e, e = e.next) {
				if ((e.hash == hash) && Equality.isEqual(e.key, key, compareMode)) { // 有可能tt.key==key,故要用equals
					if (prev != null) {
						prev.next = e.next;
					} else {
						table[index] = e.next;
					}
					count--;
					return e.value;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Arrays have exactly count slots and are filled in bucket order; keys and values walk the
	 * table the same way, so their positions line up while the map is unchanged.
	 */
	public synchronized Object[] keys() {
		Object[] keys = new Object[count];
		if (count > 0) {
			int k = 0;
			for (int i = 0; i < table.length; i++) {
				for (Entry e = table[i]; e != null; e = e.next) {
					keys[k++] = e.key;
				}
			}
		}
		return keys;
	}

	public synchronized int[] values() {
		int[] values = new int[count];
		if (count > 0) {
			int k = 0;
			for (int i = 0; i < table.length; i++) {
				for (Entry e = table[i]; e != null; e = e.next) {
					values[k++] = e.value;
				}
			}
		}
		return values;
	}

	public synchronized IntHashMap invert() {
		IntHashMap map = new IntHashMap(count + 5);
		if (count > 0) {
			for (int i = 0; i < table.length; i++) {
				for (Entry e = table[i]; e != null; e = e.next) {
					map.put(e.value, e.key);
				}
			}
		}
		return map;
	}

	/**
	 * Replaces each value v with newValues[v], so every stored value must be a valid index into
	 * newValues.
	 */
	public synchronized void remapValues(int[] newValues) {
		for (int i = 0; i < table.length; i++) {
			for (Entry e = table[i]; e != null; e = e.next) {
				e.value = newValues[e.value];
			}
		}
	}

	/**
	 * Builds a map with the same bucket count, load factor and compareMode, then copies each
	 * bucket through Entry.clone, along with the count.
	 */
	public synchronized Object clone() {
		ObjectIntHashMap t = new ObjectIntHashMap(table.length, loadFactor, compareMode);
		for (int i = table.length; i-- > 0;) {
			t.table[i] = (table[i] != null) ? (Entry) table[i].clone() : null;
		}
		t.count = this.count;
		return t;
	}

}
