/*
 * Maps int keys to int values with two parallel arrays whose first count slots hold the entries,
 * in insertion order until sort() reorders them by key. put, remove, lookup and containsKey scan
 * linearly. get instead searches the first count keys through IntList.binarySearchRange, and only
 * sort() brings them into key order, since put appends new keys at the end. A missing key is
 * reported as Integer.MIN_VALUE, so it cannot be told apart from a stored MIN_VALUE. The static
 * remap helpers rewrite int arrays through an index table or key/value pairs, and this map uses
 * them to rewrite its own values.
 */
package com.valsalia.util;

public class IntIntMap {
	private int count = 0;

	private int[] keys = null;

	private int[] values = null;

	/**
	 * capacity is the starting length of both arrays; 0 still works because ensureCapacity grows 0
	 * slots to 1 on the first put.
	 */
	public IntIntMap(int capacity, boolean isEnum) {
		keys = new int[capacity];
		values = new int[capacity];
	}

	public synchronized int get(int key) {
		int idx = IntList.binarySearchRange(keys, 0, count, key);
		if (idx >= 0) {
			return values[idx];
		} else {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Rewrites each live value v that is a valid index into map as map[v]; keys are left
	 * untouched.
	 */
	public synchronized void remap(int[] map) {
		remapRange(values, 0, count, map);
	}

	/**
	 * Only values in [0, map.length) are replaced and others stay as they are. Example: map {5, 7}
	 * turns v {1, -1, 3} into {7, -1, 3}. A null v or map leaves everything unchanged.
	 */
	public final static void remapRange(int[] v, int base, int len, int[] map) {
		if (v == null || map == null) {
			return;
		}
		for (int i = base, to = base + len; i < to; i++) {
			if (v[i] >= 0 && v[i] < map.length) {
				v[i] = map[v[i]];
			}
		}
	}

	/**
	 * Each v[i] found in keys, at the position j that IntList.indexOf reports, becomes vals[j];
	 * unmatched values stay. Null arrays, or keys and vals of different lengths, make this a
	 * no-op.
	 */
	public final static void remapPairs(int[] v, int base, int len, int[] keys, int[] vals) {
		if (v == null || keys == null || vals == null || keys.length != vals.length) {
			return;
		}
		for (int i = base, to = base + len; i < to; i++) {
			int j = IntList.indexOf(keys, v[i]);
			if (j >= 0) {
				v[i] = vals[j];
			}
		}
	}

	public synchronized void remapPairs(int[] keys, int[] vals) {
		remapPairs(values, 0, count, keys, vals);
	}

	/**
	 * Applies remapRange over the whole length of each non-null inner array; null rows are
	 * skipped.
	 */
	public final static void remapAll(int[][] intArrays, int[] map) {
		if (intArrays == null) {
			return;
		}
		for (int i = 0; i < intArrays.length; i++) {
			if (intArrays[i] == null) {
				continue;
			}
			remapRange(intArrays[i], 0, intArrays[i].length, map);
		}
	}

	/**
	 * Only count is reset; old slot contents remain until later puts overwrite them.
	 */
	public synchronized void clear() {
		count = 0;
	}

	public synchronized boolean containsKey(int key) {
		for (int i = 0; i < this.count; i++) {
			if (this.keys[i] == key) {
				return true;
			}
		}
		return false;
	}

	private void ensureCapacity(int minCapacity) {
		if (minCapacity > keys.length) {
			// Grows by half plus one, so 10 slots become 16 and 0 becomes 1; if that still falls
			// short, minCapacity is used.
			int newCapacity = keys.length * 3 / 2 + 1;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			keys = IntList.resize(keys, count, newCapacity);
			values = IntList.resize(values, count, newCapacity);
		}
	}

	public synchronized int lookup(int key) {
		for (int i = 0; i < this.count; i++) {
			if (this.keys[i] == key) {
				return this.values[i];
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * An existing key has its value replaced in place. A new key is appended after the last entry,
	 * so put does not keep any key order that sort() made.
	 */
	public synchronized void put(int key, int value) {
		for (int i = 0; i < this.count; i++) {
			if (this.keys[i] == key) {
				this.values[i] = value;
				return;
			}
		}

		this.ensureCapacity(this.count + 1);
		this.keys[this.count] = key;
		this.values[this.count] = value;
		this.count++;
	}

	public synchronized int remove(int key) {
		for (int i = 0; i < this.count; i++) {
			if (this.keys[i] == key) {
				int old = this.values[i];
				// Shifting the tail left by one keeps the remaining entries in their order, so a
				// sorted map stays sorted; removing the last entry needs no copy.
				if (i < this.count - 1) {
					System.arraycopy(this.keys, i + 1, this.keys, i, count - 1 - i);
					System.arraycopy(this.values, i + 1, this.values, i, count - 1 - i);
				}
				this.count--;
				return old;
			}
		}
		return Integer.MIN_VALUE;
	}

	public int size() {
		return this.count;
	}

	/** Sorts the entries by key. */
	public synchronized void sort() {
		// Only the first count slots are sorted, and each value is swapped along with its key so
		// the pairs stay together.
		quickSort(keys, values, 0, count);
	}

	/**
	 * Quicksort of the range [i..i+n), with the keys and the objects.
	 * Implemented recursively.
	 */
	public static void quickSort(int[] keys, int[] objs, int i, int n) {
		/* Insertion sort for small ranges. */
		if (n < 7) {
			for (int j = i; j < n + i; j++) {
				for (int k = j; k > i && keys[k - 1] > keys[k]; k--) {
					swap(keys, objs, k, k - 1);
				}
			}
			return;
		}

		int center = i + n / 2;
		int pivot;
		// For n == 7 the middle element is the pivot; from 8 up, the median of the first, middle
		// and last keys is taken.
		if (n > 7) {
			int l = i;
			int d = i + n - 1;

			if (n > 40) { // On big arrays, pseudomedian of 9
				// Example: n = 48 at i = 0 gives s = 6, so the medians come from indexes 0,6,12,
				// then 18,24,30, then 35,41,47.
				int s = n / 8;
				l = IntList.medianOf3(keys, l, l + s, l + 2 * s);
				center = IntList.medianOf3(keys, center - s, center, center + s);
				d = IntList.medianOf3(keys, d - 2 * s, d - s, d);
			}
			center = IntList.medianOf3(keys, l, center, d);
		}

		pivot = keys[center];

		// Keys equal to the pivot gather at both ends, in [i, a) and (d, i + n);
		// [a, b) holds smaller keys and (c, d] larger ones.
		int a, b, c, d;
		a = b = i;
		c = d = i + n - 1;

		while (true) {
			while (b <= c && keys[b] <= pivot) {
				if (keys[b] == pivot) {
					swap(keys, objs, a++, b);
				}
				b++;
			}
			// b is now first element GT pivot.

			while (c >= b && keys[c] >= pivot) {
				if (keys[c] == pivot) {
					swap(keys, objs, c, d--);
				}
				c--;
			}
			// c is now last element LT pivot.

			if (b > c) {
				break;
			}

			swap(keys, objs, b++, c--);
		}

		// Puts the pivot-equal keys from [i, a) just before b, leaving the smaller keys in [i, i +
		// b - a). Exchanging only min(a - i, b - a) elements is enough because the two blocks only
		// need to trade places.
		int swapLen = a - i < b - a ? a - i : b - a;
		swapRange(keys, objs, i, b - swapLen, swapLen);

		// Likewise puts the pivot-equal keys from (d, i + n) just after c, so the larger keys end
		// up in the last d - c slots.
		swapLen = d - c < n + i - d - 1 ? d - c : n + i - d - 1;
		swapRange(keys, objs, b, n + i - swapLen, swapLen);

		swapLen = b - a;

		// Recursively sort the parts.
		if (swapLen > 1) {
			quickSort(keys, objs, i, swapLen);
		}
		// The larger keys now fill the last d - c slots of the range.
		swapLen = d - c;
		if (swapLen > 1) {
			quickSort(keys, objs, n + i - swapLen, swapLen);
		}
	}

	private static void swap(int[] keys, int[] objs, int a, int b) {
		int ktmp = keys[a];
		keys[a] = keys[b];
		keys[b] = ktmp;

		int otmp = objs[a];
		objs[a] = objs[b];
		objs[b] = otmp;
	}

	/**
	 * Returns a new array of the first count values, in the current slot order.
	 */
	public synchronized int[] valueArray() {
		return IntList.copyOfPrefix(values, count);
	}

	private static void swapRange(int[] keys, int[] objs, int a, int b, int n) {
		for (int i = 0; i < n; i++, a++, b++) {
			swap(keys, objs, a, b);
		}
	}

}
