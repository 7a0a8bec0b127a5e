package com.valsalia.util;

import java.util.ArrayList;

/**
 * A list of byte arrays, as the index pages collect keys and row pointers in it. Written from
 * IndexPage.
 */
public class ByteArrayList {
	private final ArrayList<byte[]> items;

	public ByteArrayList(int initialCapacity) {
		items = new ArrayList<byte[]>(Math.max(0, initialCapacity));
	}

	public void add(byte[] item) {
		items.add(item);
	}

	public byte[] get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}
}
