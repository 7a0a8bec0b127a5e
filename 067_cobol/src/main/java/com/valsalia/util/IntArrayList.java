package com.valsalia.util;

import java.util.ArrayList;

/**
 * A list of int arrays, such as the record sizes of each block of a file.
 */
public class IntArrayList {
	private final ArrayList<int[]> items;

	public IntArrayList(int capacity) {
		items = new ArrayList<int[]>(capacity);
	}

	public void add(int[] values) {
		items.add(values);
	}

	public int[] get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}
}
