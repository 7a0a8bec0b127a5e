/*
 * Maps int keys to object values with parallel key and value arrays, following the same scheme as
 * IntIntMap. put, remove and lookup scan linearly, get searches the first count keys through
 * IntList.binarySearchRange, and only sort() brings them into key order. A missing key gives null,
 * so a key stored with a null value looks the same as an absent one. Unlike IntIntMap, clear and
 * remove null out freed value slots, so the arrays hold no references past count.
 */
package com.valsalia.util;

public class IntObjectMap {
	private int count = 0;

	private int[] keys = null;

	private Object[] values = null;

	public IntObjectMap(int capacity) {
		keys = new int[capacity];
		values = new Object[capacity];
	}

	public synchronized Object get(int key) {
		int idx = IntList.binarySearchRange(keys, 0, count, key);
		if (idx >= 0) {
			return values[idx];
		} else {
			return null;
		}
	}

	/**
	 * Nulls the first count value slots before resetting count, so the map drops its references to
	 * the stored objects.
	 */
	public synchronized void clear() {
		ObjectList.clearRange(values, count);
		count = 0;
	}

	private void ensureCapacity(int minCapacity) {
		if (minCapacity > keys.length) {
			// Grows by half plus one, so 4 slots become 7; ObjectList.copyArray copies the first
			// count values into the new array.
			int newCapacity = keys.length * 3 / 2 + 1;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			keys = IntList.resize(keys, count, newCapacity);
			values = ObjectList.copyArray(values, count, newCapacity);
		}
	}

	public synchronized Object lookup(int key) {
		for (int i = 0; i < this.count; i++) {
			if (this.keys[i] == key) {
				return this.values[i];
			}
		}
		return null;
	}

	/**
	 * Replaces the value of an existing key, else appends after the last entry, which can break
	 * the order left by sort().
	 */
	public synchronized void put(int key, Object value) {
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

	public synchronized Object remove(int key) {
		for (int i = 0; i < this.count; i++) {
			if (this.keys[i] == key) {
				Object old = this.values[i];
				// The tail shifts left to keep the entries in order; the last value slot, now
				// unused, is nulled next.
				if (i < this.count - 1) {
					System.arraycopy(this.keys, i + 1, this.keys, i, count - 1 - i);
					System.arraycopy(this.values, i + 1, this.values, i, count - 1 - i);
				}
				this.values[--count] = null; // For GC
				return old;
			}
		}
		return null;
	}

	public int size() {
		return this.count;
	}

	/** Sorts the entries by key. */
	public synchronized void sort() {
		// Sorts the first count entries, and each value moves with its key.
		quickSort(keys, values, 0, count);
	}

	/**
	 * Quicksort of the range [i..i+n), with the keys and the objects.
	 * Implemented recursively.
	 */
	public static void quickSort(int[] keys, Object[] objs, int i, int n) {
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
		// Pivot choice: the middle element at n == 7, the median of three from 8 to 40, and a
		// pseudomedian of nine with s = n / 8 above 40.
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

		// Trades the pivot-equal block [i, a) with the tail of the smaller-key block, so equal
		// keys sit just before b.
		int swapLen = Math.min(a - i, b - a);
		swapRange(keys, objs, i, b - swapLen, swapLen);

		// Trades the pivot-equal block (d, i + n) with the head of the larger-key block, so equal
		// keys sit just after c.
		swapLen = Math.min(d - c, n + i - d - 1);
		swapRange(keys, objs, b, n + i - swapLen, swapLen);

		swapLen = b - a;

		// Recursively sort the parts.
		if (swapLen > 1) {
			quickSort(keys, objs, i, swapLen);
		}
		// The larger keys occupy the last d - c slots, starting at n + i - swapLen.
		swapLen = d - c;
		if (swapLen > 1) {
			quickSort(keys, objs, n + i - swapLen, swapLen);
		}
	}

	private static void swap(int[] keys, Object[] objs, int a, int b) {
		int ktmp = keys[a];
		keys[a] = keys[b];
		keys[b] = ktmp;

		Object otmp = objs[a];
		objs[a] = objs[b];
		objs[b] = otmp;
	}

	/**
	 * Returns a new array holding the first count values in slot order; the value objects
	 * themselves are shared.
	 */
	public synchronized Object[] toArray() {
		return ObjectList.copyPrefix(values, count);
	}

	private static void swapRange(int[] keys, Object[] objs, int a, int b, int n) {
		for (int i = 0; i < n; i++, a++, b++) {
			swap(keys, objs, a, b);
		}
	}

}
