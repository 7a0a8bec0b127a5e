package com.valsalia.data;

import java.util.ArrayList;

/**
 * Row keys (record pointers) found by a scan, in the order found.
 */
public class RowList {
	private final ArrayList<byte[]> rows;

	public RowList(int capacity) {
		rows = new ArrayList<byte[]>(Math.max(capacity, 1));
	}

	public void add(byte[] row) {
		rows.add(row);
	}

	public int size() {
		return rows.size();
	}
}
