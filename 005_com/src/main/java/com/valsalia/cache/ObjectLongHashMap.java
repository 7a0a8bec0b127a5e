/*
 * Maps object keys to long values with separate chaining, using the same table layout as
 * LongHashtable. Each WeightedEntry keeps the key's hash in count, the key in value and the long
 * in stamp. Lookups compare the stored hash first and then call ValueConverter.valuesEqual; the
 * identity flag is passed both to that call and to ObjectHashMap.computeHash. Misses and new
 * inserts return Long.MIN_VALUE, so that value cannot be told apart from a stored one. Most
 * methods are synchronized.
 */
package com.valsalia.cache;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueConverter;

/** 对象键-原始值主存放类 */
public class ObjectLongHashMap {
	private transient WeightedEntry[] table;
	private transient int count;
	private int threshold;
	private float loadFactor;
	private transient int capacity;
	private boolean identity;

	public static ObjectLongHashMap of(Object[] array) {
		return of(array, 0, array == null ? 0 : array.length, false);
	}

	public static ObjectLongHashMap of(Object[] array, boolean identityMappingOn) {
		return of(array, 0, array == null ? 0 : array.length,
				identityMappingOn);
	}

	public static ObjectLongHashMap of(Object[] array, int offset, int length) {
		return of(array, offset, length, false);
	}

	public static ObjectLongHashMap of(Object[] array, int offset, int length,
			boolean identityMappingOn) {
		// The threshold is (length + 16) * 0.75, so inputs under 48 elements fill the map without
		// a rehash.
		ObjectLongHashMap map = new ObjectLongHashMap(length + 16,
				identityMappingOn);
		// Each element maps to its array index, and the (long) cast picks the replacing put
		// overload. A repeated element ends up with its last index, e.g. {a, b, a} gives a to 2
		// and b to 1.
		int to = length + offset;
		for (int i = offset; i < to; ++i)
			map.put(array[i], (long) i);
		return map;
	}

	public synchronized int size() {
		return this.count;
	}

	public boolean getIdentity() {
		return this.identity;
	}

	public ObjectLongHashMap(int size, float load, boolean identityMappingOn) {
		if (size < 0) {
			size = 11;
		} else if (size == 0) {
			size = 1;
		}

		this.capacity = size;

		if ((load <= 0.0F) || (Float.isNaN(load))) {
			load = 0.75F;
		}
		this.loadFactor = load;
		this.table = new WeightedEntry[size];
		this.threshold = ((int) (size * load));
		this.identity = identityMappingOn;
	}

	public ObjectLongHashMap(int size, boolean identityMappingOn) {
		this(size, 0.75F, identityMappingOn);
	}

	public ObjectLongHashMap(int size) {
		this(size, 0.75F, false);
	}

	private void rehash() {
		int oldCapacity = this.table.length;
		WeightedEntry[] oldTable = this.table;

		int newCapacity = oldCapacity * 2 + 1;
		WeightedEntry[] newTable = new WeightedEntry[newCapacity];

		this.threshold = ((int) (newCapacity * this.loadFactor));
		this.table = newTable;

		for (int i = oldCapacity; i-- > 0;)
			for (WeightedEntry old = oldTable[i]; old != null;) {
				WeightedEntry e = old;
				old = old.next;

				// Uses the stored hash, so keys are not hashed again; e.g. hash -5 masks to
				// 2147483643 before the modulo.
				int index = (e.count & 2147483647) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
	}

	public synchronized long put(Object key, long stamp) {
		int hash = hashOf(key);
		int index = (hash & 2147483647) % this.table.length;

		for (WeightedEntry e = this.table[index]; e != null; e = e.next) {
			if ((e.count == hash)
					&& (ValueConverter.valuesEqual(
							e.value, key, this.identity))) {
				// For an existing key the long is replaced and the previous one returned; the
				// count does not change.
				long old = e.stamp;
				e.stamp = stamp;
				return old;
			}
		}

		if (this.count >= this.threshold) {
			rehash();

			index = (hash & 2147483647) % this.table.length;
		}

		WeightedEntry e = new WeightedEntry(hash, key,
				stamp, this.table[index]);
		this.table[index] = e;
		this.count += 1;
		return -9223372036854775808L;
	}

	/**
	 * Unlike the long overload, an existing key keeps its value and that value is returned. Only
	 * an absent key is inserted, with the int widened to long.
	 */
	public synchronized long put(Object key, int stamp) {
		int hash = hashOf(key);
		int index = (hash & 2147483647) % this.table.length;

		for (WeightedEntry e = this.table[index]; e != null; e = e.next) {
			if ((e.count == hash)
					&& (ValueConverter.valuesEqual(
							e.value, key, this.identity))) {
				return e.stamp;
			}
		}
		if (this.count >= this.threshold) {
			rehash();

			index = (hash & 2147483647) % this.table.length;
		}

		WeightedEntry e = new WeightedEntry(hash, key, stamp,
				this.table[index]);
		this.table[index] = e;
		this.count += 1;
		return -9223372036854775808L;
	}

	public synchronized void putAll(ObjectLongHashMap t) {
		for (int i = 0; i < t.table.length; i++)
			for (WeightedEntry e = t.table[i]; e != null; e = e.next)
				put(e.value, e.stamp);
	}

	private int hashOf(Object obj) {
		return ObjectHashMap.computeHash(obj,
				this.identity);
	}

	public synchronized void clear() {
		if (this.count > 0) {
			for (int i = this.table.length; --i >= 0;) {
				this.table[i] = null;
			}
			this.count = 0;
		}
	}

	public synchronized long get(Object key) {
		if (this.count <= 0)
			return -9223372036854775808L;
		int hash = hashOf(key);
		int index = (hash & 2147483647) % this.table.length;
		for (WeightedEntry e = this.table[index]; e != null; e = e.next) {
			if ((e.count == hash)
					&& (ValueConverter
							.valuesEqual(e.value, key, this.identity))) {
				// With identity on, an equal String stored as a different object is replaced by
				// the lookup key, so the stored key becomes the caller's instance.
				if ((this.identity) && (e.value != key)
						&& ((e.value instanceof String)))
					e.value = key;
				return e.stamp;
			}
		}
		return -9223372036854775808L;
	}

	/**
	 * A linear scan over all slots that returns the first key whose long equals value, or null
	 * when none match. With repeated values, the key returned depends on table order.
	 */
	public synchronized Object keyOf(int value) {
		if (this.count <= 0)
			return null;
		for (int i = 0; i < this.table.length; i++) {
			for (WeightedEntry e = this.table[i]; e != null; e = e.next) {
				if (e.stamp == value) {
					return e.value;
				}
			}
		}
		return null;
	}

	public synchronized long remove(Object key) {
		int hash = hashOf(key);
		int index = (hash & 2147483647) % this.table.length;
		WeightedEntry e = this.table[index];

		WeightedEntry prev = null;
		while (e != null) {
			if ((e.count == hash)
					&& (ValueConverter.valuesEqual(
							e.value, key, this.identity))) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					this.table[index] = e.next;
				}

				this.count -= 1;
				return e.stamp;
			}

			prev = e;
			e = e.next;
		}

		return -9223372036854775808L;
	}

	public synchronized Object[] keys() {
		Object[] a = new Object[this.count];
		if (this.count > 0) {
			int index = 0;
			for (int i = 0; i < this.table.length; i++) {
				for (WeightedEntry e = this.table[i]; e != null; e = e.next)
					a[(index++)] = e.value;
			}
		}
		return a;
	}

	public synchronized long[] values() {
		long[] a = new long[this.count];
		if (this.count > 0) {
			int index = 0;
			for (int i = 0; i < this.table.length; i++) {
				for (WeightedEntry e = this.table[i]; e != null; e = e.next)
					a[(index++)] = e.stamp;
			}
		}
		return a;
	}

	public synchronized LongHashtable toLongHashtable() {
		// Inverts the map: each long becomes a key and its object becomes the value. Keys that
		// share a long collapse into one entry, and the one visited last wins.
		LongHashtable hash = new LongHashtable(this.count + 5);
		if (this.count > 0) {
			for (int i = 0; i < this.table.length; i++) {
				for (WeightedEntry e = this.table[i]; e != null; e = e.next) {
					hash.put(e.stamp, e.value);
				}
			}
		}
		return hash;
	}
}
