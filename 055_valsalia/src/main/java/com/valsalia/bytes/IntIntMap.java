/*
 * Holds int-to-int pairs in two parallel arrays in insertion order, found by linear scan. size
 * counts the live entries, and keys[i] belongs to values[i]. Each synchronized method keeps both
 * arrays aligned. Missing keys or values come back as Integer.MIN_VALUE, which cannot be told
 * apart from a stored MIN_VALUE. The static remap helpers rewrite int arrays through lookup
 * tables; remapValues applies one to the stored values.
 */
package com.valsalia.bytes;

import com.valsalia.global.ArrayUtil;

public class IntIntMap {
	public int getSize() {
		return size;
	}

	private int size = 0;
	private int[] keys = null;
	private int[] values = null;

	public IntIntMap(int size) {
		keys = new int[size];
		values = new int[size];
	}

	/**
	 * Grows both arrays together to capacity × 3 / 2 + 1, or to newSize if larger, moving the
	 * first size entries; capacity 4 becomes 7.
	 */
	private void ensureCapacity(int newSize) {
		if (newSize > keys.length) {
			int _newSize = (keys.length * 3) / 2 + 1;
			if (_newSize < newSize)
				_newSize = newSize;
			keys = ArrayUtil.resize(keys, 0, size, _newSize);
			values = ArrayUtil.resize(values, 0, size, _newSize);
		}
	}

	/**
	 * An existing key has its value replaced in place; otherwise the pair is appended, so each key
	 * appears at most once.
	 */
	public synchronized void put(int key, int value) {
		for (int i = 0; i < size; i++) {
			if (keys[i] == key) {
				values[i] = value;
				return;
			}
		}
		ensureCapacity(size + 1);
		keys[size] = key;
		values[size++] = value;
	}

	public synchronized boolean containsKey(int key) {
		for (int i = 0; i < size; i++) {
			if (keys[i] == key)
				return true;
		}
		return false;
	}

	public synchronized int getValue(int key) {
		// Fast path for when key k sits at index k, as after putting 0, 1, 2 in order; otherwise a
		// linear scan is used.
		if ((key >= 0) && (key < size && keys[key] == key))
			return values[key];
		for (int i = 0; i < size; i++)
			if (keys[i] == key)
				return values[i];
		return Integer.MIN_VALUE;
	}

	public synchronized int getKeyByValue(int value) {
		// Same index shortcut as getValue, applied to values.
		if ((value >= 0) && (value < size && values[value] == value))
			return keys[value];
		for (int i = 0; i < size; i++)
			if (values[i] == value)
				return keys[i];
		return Integer.MIN_VALUE;
	}

	public synchronized int[] getKeys() {
		return ArrayUtil.copyRange(keys, 0, size);
	}

	public synchronized int[] getValues() {
		return ArrayUtil.copyRange(values, 0, size);
	}

	/**
	 * Only resets size; old entries stay in the arrays until later puts overwrite them.
	 */
	public synchronized void clear() {
		size = 0;
	}

	public synchronized int remove(int key) {
		for (int i = 0; i < size; i++)
			if (keys[i] == key) {
				int val = values[i];
				// Shifting the later entries left keeps insertion order and the two arrays
				// aligned.
				if (i < size - 1) {
					// Shift the rest of the arrays one element to the left.
					System.arraycopy(keys, i + 1, keys, i, size - 1 - i);
					System.arraycopy(values, i + 1, values, i, size - 1 - i);
				}
				size--;
				return val;
			}
		return Integer.MIN_VALUE;
	}

	/**
	 * Replaces each stored value found in newValues by the element at the
	 * same index in realValues.
	 */
	public synchronized void remapValues(int[] newValues, int[] realValues) {
		remapKeys(this.values, 0, size, newValues, realValues);
	}

	public final static void remapKeys(int values[], int from, int size,
			int[] newValues, int[] realValues) {
		// Returns without change on a null array or on lookup tables of unequal length.
		if (values == null || newValues == null || realValues == null) {
			return;
		}
		if (newValues.length != realValues.length) {
			return;
		}

		for (int i = from, to = i + size; i < to; i++) {
			// A value found in newValues takes the realValues element at the index reported:
			// values {5}, newValues {3,5} and realValues {30,50} give {50}.
			int index = ArrayUtil.indexOf(newValues, values[i]);
			if (index >= 0)
				values[i] = realValues[index];
		}
	}

	public final static void remapInts(int values[], int from, int size,
			int[] newValues) {
		if (values == null || newValues == null)
			return;
		for (int i = from, to = i + size; i < to; i++) {
			// Each value is used as an index into newValues, and values outside 0..length-1 stay
			// as they are: {1, 7} with {10, 20} becomes {20, 7}.
			if (values[i] >= 0 && values[i] < newValues.length)
				values[i] = newValues[values[i]];
		}
	}

	public final static void remapAll(final int works[][], int newValues[]) {
		if (works == null)
			return;
		// Null rows are skipped; the others are remapped in place.
		for (int i = 0; i < works.length; i++) {
			if (works[i] == null)
				continue;
			remapInts(works[i], 0, works[i].length, newValues);
		}
	}
}
