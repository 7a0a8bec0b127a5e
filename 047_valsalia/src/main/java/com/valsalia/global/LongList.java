package com.valsalia.global;

import java.util.Arrays;

/**
 * Growable list of longs.
 */
public class LongList {
	private long[] values;
	private int size;

	public LongList(int initialCapacity) {
		values = new long[Math.max(1, initialCapacity)];
	}

	public void add(long value) {
		if (size == values.length)
			values = Arrays.copyOf(values, size * 2);
		values[size++] = value;
	}

	public int size() {
		return size;
	}

	public long get(int index) {
		if (index >= size)
			throw new IndexOutOfBoundsException(index + " >= " + size);
		return values[index];
	}

	public long[] toArray() {
		return Arrays.copyOf(values, size);
	}
}
