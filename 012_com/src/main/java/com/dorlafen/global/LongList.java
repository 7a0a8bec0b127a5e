package com.dorlafen.global;

/**
 * A growable list of longs (row numbers).
 */
public class LongList {
	private long[] items;
	private int size;

	public LongList(long capacity) {
		items = new long[(int) Math.max(capacity, 1)];
	}

	public void add(long value) {
		if (size == items.length) {
			long[] bigger = new long[size * 2];
			System.arraycopy(items, 0, bigger, 0, size);
			items = bigger;
		}
		items[size++] = value;
	}

	public long size() {
		return size;
	}

	public long get(long index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return items[(int) index];
	}
}
