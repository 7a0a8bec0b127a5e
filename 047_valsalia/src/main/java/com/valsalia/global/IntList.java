package com.valsalia.global;

import java.util.Arrays;

/**
 * Growable list of ints, kept sorted by the callers that search it.
 */
public class IntList {
	private int[] values;
	private int size;

	public IntList() {
		this(10);
	}

	public IntList(int initialCapacity) {
		values = new int[Math.max(1, initialCapacity)];
	}

	public int size() {
		return size;
	}

	private void check(int index) {
		if (index < 0 || index >= size)
			throw new IndexOutOfBoundsException(index + " of " + size);
	}

	public int get(int index) {
		check(index);
		return values[index];
	}

	public void set(int index, int value) {
		check(index);
		values[index] = value;
	}

	public void add(int value) {
		insert(size, value);
	}

	/** Appends the values in order (a batch's update counts, an index plan's operator codes). */
	public void addAll(int[] values) {
		for (int value : values)
			add(value);
	}

	/** Inserts value at index, moving the later entries up by one. */
	public void insert(int index, int value) {
		if (index < 0 || index > size)
			throw new IndexOutOfBoundsException(index + " of " + size);
		if (size == values.length)
			values = Arrays.copyOf(values, size * 3 / 2 + 1);
		System.arraycopy(values, index, values, index + 1, size - index);
		values[index] = value;
		size++;
	}

	/** Removes the entry at index and returns it. */
	public int removeAt(int index) {
		check(index);
		int v = values[index];
		System.arraycopy(values, index + 1, values, index, size - index - 1);
		size--;
		return v;
	}

	public boolean contains(int value) {
		return indexOf(value) >= 0;
	}

	/** The index of the first entry equal to value, -1 when none is. */
	public int indexOf(int value) {
		for (int i = 0; i < size; i++)
			if (values[i] == value)
				return i;
		return -1;
	}

	public int[] toArray() {
		return Arrays.copyOf(values, size);
	}

	/** Index of value in the sorted list, else -(insertion index) - 1. */
	public int binarySearch(int value) {
		return binarySearch(value, 0, size);
	}

	/** binarySearch among the count entries from start. */
	public int binarySearch(int value, int start, int count) {
		int lo = start, hi = start + count - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			if (values[mid] < value)
				lo = mid + 1;
			else if (values[mid] > value)
				hi = mid - 1;
			else
				return mid;
		}
		return -(lo + 1);
	}

	/**
	 * Closes a term of an index plan's code stack (IndexOptimizer): the codes sorted, each kept
	 * once, so the negative status codes come before the slots in their own order, as
	 * ResultJoins.operatorOf reads them.
	 */
	public void endTerm() {
		Arrays.sort(values, 0, size);
		int kept = size > 0 ? 1 : 0;
		for (int i = 1; i < size; i++)
			if (values[i] != values[kept - 1])
				values[kept++] = values[i];
		size = kept;
	}
}
