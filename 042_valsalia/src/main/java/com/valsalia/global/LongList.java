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

	/** A copy of other's values, for a writer that must not change a shared list. */
	public LongList(LongList other) {
		items = Arrays.copyOf(other.items, Math.max(other.count, 1));
		count = other.count;
	}

	/** The values of a, then those of b, in a new list. */
	public static LongList concat(LongList a, LongList b) {
		LongList list = new LongList(a.count + b.count);
		System.arraycopy(a.items, 0, list.items, 0, a.count);
		System.arraycopy(b.items, 0, list.items, a.count, b.count);
		list.count = a.count + b.count;
		return list;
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

	/** Adds the int's 32 bits as they stand, without sign extension. */
	public void addRaw(int value) {
		add(value & 0xffffffffL);
	}

	public void set(int index, long value) {
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index);
		items[index] = value;
	}

	/** The position of key among the length values from from, or -1 where it is not one of them. */
	public int compare(long key, int from, int length) {
		for (int i = from, end = Math.min(count, from + length); i < end; i++)
			if (items[i] == key)
				return i;
		return -1;
	}

	/** Puts other's values in at index, moving the values from index after them. */
	public void insertAll(int index, LongList other) {
		if (index > count)
			throw new ArrayIndexOutOfBoundsException(index);
		if (count + other.count > items.length)
			items = Arrays.copyOf(items, count + other.count);
		System.arraycopy(items, index, items, index + other.count, count - index);
		System.arraycopy(other.items, 0, items, index, other.count);
		count += other.count;
	}

	public long[] toArray() {
		return Arrays.copyOf(items, count);
	}

	/** A lookup of the values, built once by its holder. */
	public LongLookup createLookup() {
		return new LongLookup(this);
	}

	public void clear() {
		count = 0;
	}
}
