package com.valsalia.sql;

import com.valsalia.util.ObjectList;

/**
 * The rows of a batch that the table still holds.
 */
public class BatchResult {
	private final ObjectList rows;

	public BatchResult(int capacity) {
		rows = new ObjectList(capacity);
	}

	public void add(Object row) {
		rows.add(row);
	}

	public int size() {
		return rows.size();
	}

	public Object get(int i) {
		return rows.get(i);
	}
}
