package com.valsalia.util;

import java.util.ArrayList;

/**
 * Row keys that an index search found, in the order found.
 */
public class RecordList {
	private final ArrayList<byte[]> keys;

	public RecordList(int capacity) {
		keys = new ArrayList<byte[]>(Math.max(capacity, 1));
	}

	public void add(byte[] key) {
		keys.add(key);
	}

	public byte[] get(int index) {
		return keys.get(index);
	}

	public int size() {
		return keys.size();
	}
}
