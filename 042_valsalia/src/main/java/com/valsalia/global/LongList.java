package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of longs.
 */
public class LongList {
	private long[] items;
	private int count;

	public LongList() {
		this(10);
	}

	public LongList(int capacity) {
		items = new long[Math.max(capacity, 1)];
	}

	public int size() {
		return count;
	}

	public long get(int index) {
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index);
		return items[index];
	}

	public void add(long value) {
		if (count == items.length)
			items = Arrays.copyOf(items, count * 2);
		items[count++] = value;
	}

	public void clear() {
		count = 0;
	}
}
