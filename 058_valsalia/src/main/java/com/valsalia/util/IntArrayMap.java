package com.valsalia.util;

/**
 * Each key maps to an int array, and put appends to it, so one key can collect many values. get's
 * binary search needs sort() first; lookup scans.
 */
public class IntArrayMap {
	private int count = 0;

	private int[] keys = null;

	private int[][] values = null;

	public IntArrayMap(int capacity) {
		keys = new int[capacity];
		values = new int[capacity][];
	}

	// appends the given values to the key's array, or adds a new entry for the key
	private synchronized void appendValues(int key, int[] value) {
		int idx;
		for (idx = 0; idx < count; idx++) {
			if (keys[idx] == key) {
				// Appending builds a new array, e.g. [1,2] plus [3] gives [1,2,3]. For a new key
				// the passed array itself is stored.
				int[] tmpArray = new int[values[idx].length + value.length];
				System.arraycopy(values[idx], 0, tmpArray, 0, values[idx].length);
				System.arraycopy(value, 0, tmpArray, values[idx].length, value.length);
				values[idx] = tmpArray;
				break;
			}
		}

		// idx reaches count only when no key matched.
		if (idx == count) {
			ensureCapacity(count + 1);
			keys[count] = key;
			values[count] = value;
			count++;
		}
	}

	public synchronized int[] get(int key) {
		int idx = IntList.binarySearchRange(keys, 0, count, key);
		if (idx >= 0) {
			return values[idx];
		} else {
			return null;
		}
	}

	/**
	 * Only count is reset; later puts overwrite the old slots.
	 */
	public synchronized void clear() {
		count = 0;
	}

	private void ensureCapacity(int minCapacity) {
		if (minCapacity > keys.length) {
			int[][] oldValues = values;

			int newCapacity = keys.length * 3 / 2 + 1;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			keys = IntList.resize(keys, count, newCapacity);
			// Row references are copied, not the rows themselves.
			values = new int[newCapacity][];

			for (int i = 0; i < count; i++) {
				values[i] = oldValues[i];
			}
		}
	}

	public synchronized int[] lookup(int key) {
		for (int i = 0; i < this.count; i++) {
			if (this.keys[i] == key) {
				return this.values[i];
			}
		}
		return null;
	}

	public synchronized int[] keyArray() {
		return IntList.copyOfPrefix(keys, count);
	}

	public void put(int key, int value) {
		appendValues(key, new int[] { value });
	}

	// sorts each value array and removes duplicate values
	public synchronized void compact() {
		// Example: [3,1,3,2] sorts to [1,2,3,3], deduplicates to [1,2,3] and is trimmed to length
		// 3. An empty row is left as is.
		int i;
		for (i = 0; i < count; i++) {
			// sort
			IntList.quickSortRange(values[i], 0, values[i].length);
			// unique
			int si = 0;
			for (int j = 1; j < values[i].length; j++) {
				if (values[i][si] != values[i][j]) {
					si++;
					values[i][si] = values[i][j];
				}
			}
			// si is the index of the last unique value, so ++si is the unique count. Trimming
			// happens only when duplicates were dropped.
			if (si < values[i].length - 1) {
				values[i] = IntList.copyOfPrefix(values[i], ++si);
			}
		}
	}

	public int size() {
		return this.count;
	}

	/** Sorts the entries by key. */
	public synchronized void sort() {
		quickSort(keys, values, 0, count);
	}

	/**
	 * Quicksort of the range [i..i+n), with the keys and the objects.
	 * Implemented recursively.
	 */
	public static void quickSort(int[] keys, int[][] objs, int i, int n) {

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
		if (n > 7) {
			int l = i;
			int d = i + n - 1;

			if (n > 40) { // On big arrays, pseudomedian of 9
				int s = n / 8;
				l = IntList.medianOf3(keys, l, l + s, l + 2 * s);
				center = IntList.medianOf3(keys, center - s, center, center + s);
				d = IntList.medianOf3(keys, d - 2 * s, d - s, d);
			}
			center = IntList.medianOf3(keys, l, center, d);
		}

		pivot = keys[center];

		/*
		 * Keys equal to the pivot gather at both ends, in [i, a) and (d, i + n);
		 * [a, b) holds smaller keys and (c, d] larger ones.
		 */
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

		// Swap pivots into middle
		int swapLen = (a - i < b - a ? a - i : b - a);
		swapRange(keys, objs, i, b - swapLen, swapLen);

		swapLen = (d - c < n + i - d - 1 ? d - c : n + i - d - 1);
		swapRange(keys, objs, b, n + i - swapLen, swapLen);

		swapLen = b - a;

		// Recursively sort the parts.
		if (swapLen > 1) {
			// Only the strictly smaller and larger blocks recurse. Equal keys are already in
			// place.
			quickSort(keys, objs, i, swapLen);
		}

		swapLen = d - c;
		if (swapLen > 1) {
			quickSort(keys, objs, n + i - swapLen, swapLen);
		}
	}

	/**
	 * Keys and row references always move together.
	 */
	private static void swap(int[] keys, int[][] objs, int a, int b) {
		int ktmp = keys[a];
		keys[a] = keys[b];
		keys[b] = ktmp;

		int[] otmp = objs[a];
		objs[a] = objs[b];
		objs[b] = otmp;
	}

	private static void swapRange(int[] keys, int[][] objs, int a, int b, int n) {
		for (int i = 0; i < n; i++, a++, b++) {
			swap(keys, objs, a, b);
		}
	}

}
