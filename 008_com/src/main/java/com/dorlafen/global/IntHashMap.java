/*
 * Maps int keys to int values in a chained hash table of RangeNode objects, with the key in start
 * and the value in end. Integer.MIN_VALUE is the "absent" result of get, put, remove,
 * containsValue and keyOf. Every public instance method except containsKey is synchronized on the
 * map. The table grows only when put inserts a new key.
 */
package com.dorlafen.global;

public class IntHashMap {
	private transient RangeNode[] buckets;
	private transient int count;
	private int threshold;
	private float loadFactor;

	private transient int capacity;

	/**
	 * Each element becomes a key mapped to its array index, so a repeated element keeps the index
	 * of its last occurrence; a null array gives an empty map.
	 */
	public static IntHashMap fromInts(final int[] ints) {
		return IntHashMap.fromIntsRange(ints, 0, ints == null ? 0 : ints.length);
	}

	public static IntHashMap fromIntsRange(final int[] ints, final int offset, final int length) {
		// Capacity is the range length plus 16, so length 5 starts with 21 buckets and threshold
		// 15 (21 × 0.75), and loading the range never rehashes.
		final IntHashMap map = new IntHashMap(length + 16);
		final int max = length + offset;
		for (int i = offset; i < max; i++) {
			map.put(ints[i], i);
		}
		return map;
	}

	public static IntHashMap fromChars(final char[] chars) {
		return IntHashMap.fromCharsRange(chars, 0, chars == null ? 0 : chars.length);
	}

	public static IntHashMap fromCharsRange(final char[] chars, final int offset, final int length) {
		final IntHashMap map = new IntHashMap(length + 16);
		final int max = length + offset;
		for (int i = offset; i < max; i++) {
			map.put(chars[i], i);
		}
		return map;
	}
	
	public synchronized int size()
	{
		return count;
	}

	/**
	 * A negative capacity falls back to 11 and zero to 1, so the modulo in put and get never
	 * divides by zero; a non-positive or NaN load factor becomes 0.75.
	 */
	private IntHashMap(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0) {
			initialCapacity = 11;
		} else if (initialCapacity == 0) {
			initialCapacity = 1;
		}
		capacity = initialCapacity;
		if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
			loadFactor = 0.75f;
		}
		this.loadFactor = loadFactor;
		buckets = new RangeNode[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
	}

	public IntHashMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	private void rehash() {
		int oldCapacity = buckets.length;
		RangeNode[] oldBuckets = buckets;

		// Grows to twice plus one, e.g. 21 buckets become 43 with threshold 32. Existing nodes are
		// relinked rather than copied, which reverses their order within a shared bucket.
		int newCapacity = oldCapacity * 2 + 1;
		RangeNode[] newBuckets = new RangeNode[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		buckets = newBuckets;

		for (int i = oldCapacity; i-- > 0;) {
			for (RangeNode old = oldBuckets[i]; old != null;) {
				RangeNode e = old;
				old = old.next;

				int index = (e.start & 0x7fffffff) % newCapacity;
				e.next = newBuckets[index];
				newBuckets[index] = e;
			}
		}
	}

	public synchronized int put(final int key, final int value) {
		RangeNode tab[] = buckets;

		// Masking the sign bit keeps the index non-negative: key -1 becomes 2147483647, which
		// lands at index 1 of 21 buckets.
		int index = (key & 0x7fffffff) % tab.length;
		RangeNode e = tab[index];
		while (e != null) {
			if (e.start == key) {
				int old = e.end;
				e.end = value;
				return old;
			}
			e = e.next;
		}

		// Growth is checked only after the key was not found, so replacing a value never rehashes;
		// the index is recomputed because the table length changed.
		if (count >= threshold) {
			rehash();

			tab = buckets;
			index = (key & 0x7fffffff) % tab.length;
		}

		e = new RangeNode(key, value, tab[index]);
		tab[index] = e;
		++count;
		return Integer.MIN_VALUE;
	}

	public synchronized void putAll(final IntHashMap t) {
		for (int i = 0; i < t.buckets.length; i++) {
			RangeNode e = t.buckets[i];
			for (; e != null; e = e.next)
				this.put(e.start, e.end);
		}
	}

	public synchronized void clear() {
		if (count > 0) {
			RangeNode tab[] = buckets;
			int index = tab.length;
			while (--index >= 0) {
				tab[index] = null;
			}
			count = 0;
		}
	}
	
	public boolean containsKey(int key)
	{
		return this.get(key) != Integer.MIN_VALUE;
	}

	// Integer.MIN_VALUE marks a missing key
	public synchronized int get(final int key) {
		RangeNode tab[] = buckets;
		if (count > 0) {
			int index = (key & 0x7fffffff) % tab.length;
			RangeNode e = tab[index];
			while (e != null) {
				if (e.start == key) {
					return e.end;
				}
				e = e.next;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Scans every bucket and returns the key of the first entry, in bucket order, whose value
	 * matches, or Integer.MIN_VALUE if none does.
	 */
	public synchronized int containsValue(final int value) {
		if (count > 0) {
			RangeNode tab[] = buckets;
			for (int i = 0; i < tab.length; i++) {
				RangeNode e = tab[i];
				while (e != null) {
					if (e.end == value) {
						return e.start;
					}
					e = e.next;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	public synchronized int keyOf(final int value) {
		// Fast path: a value that is also a key mapped to itself is its own key; otherwise this
		// falls back to the same full scan as containsValue.
		if (this.get(value) == value) {
			return value;
		} else {
			RangeNode tab[] = buckets;
			for (int i = 0; i < tab.length; i++) {
				RangeNode e = tab[i];
				while (e != null) {
					if (e.end == value) {
						return e.start;
					}
					e = e.next;
				}
			}
			return Integer.MIN_VALUE;
		}
	}

	public synchronized int remove(final int key) {
		RangeNode tab[] = buckets;
		if (count > 0) {
			int index = (key & 0x7fffffff) % tab.length;
			RangeNode e = tab[index];
			for (RangeNode prev = null; e != null; prev = e, e = e.next) {
				if (e.start == key) {
					if (prev != null) {
						prev.next = e.next;
					} else {
						tab[index] = e.next;
					}
					--count;
					return e.end;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	public synchronized int[] keys() {
		// Arrays are sized by count and filled in bucket then chain order, so keys() and values()
		// line up only if nothing changes between the calls; entriesAsArrays reads both in one
		// pass.
		final int[] keys = new int[count];
		if (count > 0) {
			RangeNode[] tab = buckets;
			int n = 0;
			for (int i = 0; i < tab.length; i++) {
				RangeNode e = tab[i];
				while (e != null) {
					keys[n++] = e.start;
					e = e.next;
				}
			}
		}
		return keys;
	}

	public synchronized int[] values() {
		final int[] values = new int[count];
		if (count > 0) {
			RangeNode[] tab = buckets;
			int n = 0;
			for (int i = 0; i < tab.length; i++) {
				RangeNode e = tab[i];
				while (e != null) {
					values[n++] = e.end;
					e = e.next;
				}
			}
		}
		return values;
	}

	public synchronized int[][] entriesAsArrays() {
		final int keys[] = new int[count], values[] = new int[count];
		if (count > 0) {
			RangeNode[] tab = buckets;
			int n = 0;
			for (int i = 0; i < tab.length; i++) {
				RangeNode e = tab[i];
				while (e != null) {
					keys[n] = e.start;
					values[n++] = e.end;
					e = e.next;
				}
			}
		}
		return new int[][] { keys, values };
	}

	public synchronized void remapValues(final int[] map) {
		RangeNode[] tab = buckets;
		for (int i = 0; i < tab.length; i++) {
			RangeNode e = tab[i];
			while (e != null) {
				// Each value v becomes map[v], so every value must be a valid index into map; with
				// fromInts, whose values are indices, this renumbers them.
				e.end = map[e.end];
				e = e.next;
			}
		}

	}

}
