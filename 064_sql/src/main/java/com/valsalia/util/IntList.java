package com.valsalia.util;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntList {
	private int[] items;
	private int size;

	public IntList() {
		this(10);
	}

	public IntList(int capacity) {
		items = new int[Math.max(capacity, 1)];
	}

	public void add(int value) {
		if (size == items.length) {
			items = Arrays.copyOf(items, size * 2);
		}
		items[size++] = value;
	}

	public int get(int i) {
		if (i >= size) {
			throw new IndexOutOfBoundsException(i + " >= " + size);
		}
		return items[i];
	}

	public int size() {
		return size;
	}

	public boolean contains(int value) {
		for (int i = 0; i < size; i++) {
			if (items[i] == value) {
				return true;
			}
		}
		return false;
	}

	public void sort() {
		Arrays.sort(items, 0, size);
	}

	public void clear() {
		size = 0;
	}

	public int[] toArray() {
		return Arrays.copyOf(items, size);
	}
}
