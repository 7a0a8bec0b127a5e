package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntList {
	private int[] items;
	private int count;

	public IntList() {
		this(10);
	}

	public IntList(int capacity) {
		items = new int[Math.max(capacity, 1)];
	}

	public int size() {
		return count;
	}

	public int get(int index) {
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index);
		return items[index];
	}

	/** Takes out the value at index; the later values move down one. */
	public int remove(int index) {
		int value = get(index);
		System.arraycopy(items, index + 1, items, index, count - index - 1);
		count--;
		return value;
	}

	public void add(int value) {
		if (count == items.length)
			items = Arrays.copyOf(items, count * 2);
		items[count++] = value;
	}

	public void addAll(IntList other) {
		for (int i = 0; i < other.count; i++)
			add(other.items[i]);
	}

	public boolean contains(int value) {
		return indexOf(value) >= 0;
	}

	/** The position of the first value equal to value, or -1. */
	public int indexOf(int value) {
		for (int i = 0; i < count; i++)
			if (items[i] == value)
				return i;
		return -1;
	}

	public void clear() {
		count = 0;
	}

	public void sort() {
		Arrays.sort(items, 0, count);
	}

	public int[] toArray() {
		return Arrays.copyOf(items, count);
	}
}
