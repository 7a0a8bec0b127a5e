/*
 * Hash map from long keys to int values with separate chaining: each bucket holds a singly linked
 * list of SpanNode entries, found through bucketIndex. The table grows by rehash when a new key
 * arrives while the count has reached the threshold. Every public method is synchronized on the
 * map, and Integer.MIN_VALUE stands for "absent" in put, get and remove.
 */
package com.dorlafen.global;

public class LongIntMap {
	private transient SpanNode[] table;
	private transient int count;
	private int threshold;
	private float loadFactor;
	private transient int capacity;

	public synchronized int size() {
		return count;
	}

	/**
	 * Bad arguments are replaced, not rejected: negative capacity becomes 11, zero becomes 1, and
	 * a non-positive or NaN load factor becomes 0.75. Example: capacity 1 at 0.75 gives threshold
	 * 0, so the first put rehashes to 3 buckets with threshold 2.
	 */
	public LongIntMap(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0) {
			initialCapacity = 11;
		} else if (initialCapacity == 0) {
			initialCapacity = 1;
		}
		this.capacity = initialCapacity;
		if ((loadFactor <= 0.0F) || (Float.isNaN(loadFactor))) {
			loadFactor = 0.75F;
		}
		this.loadFactor = loadFactor;
		this.table = new SpanNode[initialCapacity];
		this.threshold = ((int) (initialCapacity * loadFactor));
	}

	public LongIntMap(int initialCapacity) {
		this(initialCapacity, 0.75F);
	}

	/**
	 * Grows to 2n+1 buckets, e.g. 11 to 23 with threshold 17 at 0.75, relinking nodes instead of
	 * copying them. table must point to the new array before the loop because bucketIndex reads
	 * table.length.
	 */
	private void rehash() {
		int oldCapacity = this.table.length;
		SpanNode[] oldTable = this.table;

		int newCapacity = oldCapacity * 2 + 1;
		SpanNode[] newTable = new SpanNode[newCapacity];
		this.threshold = ((int) (newCapacity * this.loadFactor));
		this.table = newTable;

		int i = oldCapacity;
		while (i-- > 0) { SpanNode old;
			for (old = oldTable[i]; old != null;) {
				SpanNode e = old;
				old = old.next;

				int index = bucketIndex(e.offset);
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	/**
	 * An existing key gets the new value and its old one is returned. A new key goes to the head
	 * of its bucket and returns Integer.MIN_VALUE, so a stored MIN_VALUE looks like a new key. The
	 * index is recomputed after rehash because the table length changed.
	 */
	public synchronized int put(long offset, int length) {
		int index = bucketIndex(offset);

		SpanNode e = this.table[index];
		while (e != null) {
			if (e.offset == offset) {
				int old = e.length;
				e.length = length;
				return old;
			}
			e = e.next;
		}
		if (this.count >= this.threshold) {
			rehash();
			index = bucketIndex(offset);
		}
		e = new SpanNode(offset, length, this.table[index]);

		this.table[index] = e;
		this.count += 1;

		return Integer.MIN_VALUE;
	}

	public synchronized void putAll(LongIntMap in_htb) {
		for (int i = 0; i < in_htb.table.length; i++)
			for (SpanNode e = in_htb.table[i]; e != null; e = e.next)
				put(e.offset, e.length);
	}

	public synchronized void clear() {
		if (this.count > 0) {
			int pos = this.table.length;
			while (--pos >= 0)
				this.table[pos] = null;
			this.count = 0;
		}
	}

	/**
	 * Clearing the sign bit keeps negative keys inside [0, table length); e.g. key 25 with 11
	 * buckets lands in bucket 3.
	 */
	private int bucketIndex(long offset) {
		return (int) ((offset & 0x7FFFFFFFFFFFFFFFL) % this.table.length);
	}

	public synchronized int get(long offset) {
		if (this.count > 0) {
			int pos = bucketIndex(offset);
			for (SpanNode e = this.table[pos]; e != null; e = e.next)
				if (e.offset == offset)
					return e.length;
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * First tries the key numerically equal to value, then scans buckets in table order and
	 * returns the first matching key, or Integer.MIN_VALUE widened to long.
	 */
	public synchronized long findKeyByValue(int value) {
		if (get(value) == value) {
			return value;
		}
		for (int i = 0; i < this.table.length; i++)
			for (SpanNode e = this.table[i]; e != null; e = e.next)
				if (e.length == value) {
					return e.offset;
				}
		return -2147483648L;
	}

	public synchronized int remove(long offset) {
		if (this.count > 0) {
			int pos = bucketIndex(offset);
			SpanNode e = this.table[pos];
			SpanNode prev = null;
			while (e != null) {
				if (e.offset == offset) {
					if (prev != null)
						prev.next = e.next;
					else {
						this.table[pos] = e.next;
					}
					this.count -= 1;
					return e.length;
				}
				prev = e;
				e = e.next;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * keys() and values() walk the buckets in the same order, so index i pairs up if the map is
	 * not changed between the two calls.
	 */
	public synchronized long[] keys() {
		long[] result = new long[this.count];
		if (this.count > 0) {
			int rix = 0;
			for (int i = 0; i < this.table.length; i++)
				for (SpanNode e = this.table[i]; e != null; e = e.next)
					result[(rix++)] = e.offset;
		}
		return result;
	}

	public synchronized int[] values() {
		int[] result = new int[this.count];
		if (this.count > 0) {
			int rix = 0;
			for (int i = 0; i < this.table.length; i++)
				for (SpanNode e = this.table[i]; e != null; e = e.next)
					result[(rix++)] = e.length;
		}
		return result;
	}

	/**
	 * Each value v becomes remap_array[v]; a value outside the array throws midway, leaving
	 * earlier values already replaced. Example: {0, 2} with remap {5, 6, 7} becomes {5, 7}.
	 */
	public synchronized void remapValues(int[] remap_array) {
		for (int i = 0; i < this.table.length; i++)
			for (SpanNode node = this.table[i]; node != null; node = node.next)
				node.length = remap_array[node.length];
	}
}
