package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntList {
	private int[] values;
	private int size;

	public IntList(int capacity) {
		values = new int[Math.max(capacity, 4)];
	}

	public void add(int v) {
		if (size == values.length)
			values = Arrays.copyOf(values, size * 2);
		values[size++] = v;
	}

	public int get(int index) {
		if (index >= size)
			throw new IndexOutOfBoundsException(index + " >= " + size);
		return values[index];
	}

	public int size() {
		return size;
	}

	public int indexOf(int v) {
		for (int i = 0; i < size; i++) {
			if (values[i] == v)
				return i;
		}
		return -1;
	}

	public int[] toArray() {
		return Arrays.copyOf(values, size);
	}

	/** Sorts the values and drops repeated ones. */
	public void sortDistinct() {
		Arrays.sort(values, 0, size);
		int n = 0;
		for (int i = 0; i < size; i++) {
			if (n == 0 || values[n - 1] != values[i])
				values[n++] = values[i];
		}
		size = n;
	}
}
