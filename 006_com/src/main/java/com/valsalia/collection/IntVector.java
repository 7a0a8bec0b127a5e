package com.valsalia.collection;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ObjectIntHashtable;

/**
 * The byte forms of row numbers or values, in the order they are added.
 */
public class IntVector {
	private byte[][] items;
	private int size;

	public IntVector(int capacity) {
		items = new byte[Math.max(capacity, 1)][];
	}

	public IntVector(IntVector source) {
		this(source.size);
		setFrom(0, source);
	}

	public int size() {
		return size;
	}

	public void add(byte[] value) {
		if (size == items.length) {
			byte[][] grown = new byte[items.length << 1][];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = value;
	}

	public void addInt(int value) {
		add(ByteUtils.toBytes(value));
	}

	public byte[] get(int index) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		return items[index];
	}

	public void set(int index, byte[] value) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		items[index] = value;
	}

	/** The backing array; entries from size() on are unused. */
	public byte[][] getArray() {
		return items;
	}

	/** Puts source's entries here from position start on, growing the vector as needed. */
	public void setFrom(int start, IntVector source) {
		for (int i = 0; i < source.size; i++) {
			if (start + i < size)
				items[start + i] = source.items[i];
			else
				add(source.items[i]);
		}
	}

	/** Takes out the entry at index; the later ones move up one place. */
	public void remove(int index) {
		get(index);
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		items[--size] = null;
	}

	/** Puts source's entries before position index, in their order. */
	public void insertAll(int index, IntVector source) {
		IntVector tail = new IntVector(Math.max(size - index, 1));
		for (int i = index; i < size; i++)
			tail.add(items[i]);
		size = index;
		setFrom(index, source);
		setFrom(size, tail);
	}

	/** Each entry's bytes mapped to its position (a later equal entry wins). */
	public ObjectIntHashtable toHashtable() {
		return ObjectIntHashtable.fromArrayRange(items, 0, size);
	}

	/** The entries of first whose bytes second holds too, in first's order. */
	public static IntVector merge(IntVector first, IntVector second) {
		ObjectIntHashtable inSecond = second.toHashtable();
		IntVector result = new IntVector(Math.min(first.size, second.size));
		for (int i = 0; i < first.size; i++)
			if (inSecond.get(first.items[i]) >= 0)
				result.add(first.items[i]);
		return result;
	}
}
