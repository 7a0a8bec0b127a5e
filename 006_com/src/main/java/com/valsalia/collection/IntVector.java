package com.valsalia.collection;

import com.dorlafen.global.ObjectArrayList;

/**
 * The byte forms of row numbers or values, in the order they are added.
 */
public class IntVector {
	private final ObjectArrayList entries;

	public IntVector(int capacity) {
		entries = new ObjectArrayList(capacity);
	}

	public int size() {
		return entries.size();
	}

	public void add(byte[] value) {
		entries.add(value);
	}

	public byte[] get(int index) {
		return (byte[]) entries.get(index);
	}
}
