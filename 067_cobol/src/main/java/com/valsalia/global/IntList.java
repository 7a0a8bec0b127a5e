package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntList implements IntCollector {
	private int[] items;
	private int count;

	public IntList() {
		this(10);
	}

	public IntList(int capacity) {
		items = new int[Math.max(capacity, 1)];
	}

	private void ensure(int size) {
		if (size > items.length)
			items = Arrays.copyOf(items, Math.max(size, items.length * 2));
	}

	public int size() {
		return count;
	}

	public int get(int index) {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException(index + " of " + count);
		return items[index];
	}

	public void set(int index, int value) {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException(index + " of " + count);
		items[index] = value;
	}

	public void add(int value) {
		ensure(count + 1);
		items[count++] = value;
	}

	public void addAll(int[] values) {
		insert(count, values, 0, values.length);
	}

	/** Inserts length values of the array, from its offset on, at index. */
	public void insert(int index, int[] values, int offset, int length) {
		ensure(count + length);
		System.arraycopy(items, index, items, index + length, count - index);
		System.arraycopy(values, offset, items, index, length);
		count += length;
	}

	public int removeAt(int index) {
		int value = get(index);
		System.arraycopy(items, index + 1, items, index, count - index - 1);
		count--;
		return value;
	}

	public int indexOf(int value) {
		for (int i = 0; i < count; i++)
			if (items[i] == value)
				return i;
		return -1;
	}

	public boolean contains(int value) {
		return indexOf(value) >= 0;
	}

	public void clear() {
		count = 0;
	}

	public int[] toArray() {
		return Arrays.copyOf(items, count);
	}
}
