package com.valsalia.sql;

import com.valsalia.util.IntList;

/**
 * Rows found by a condition, as row numbers; none for a condition that no row can meet.
 */
public class EmptyRows extends QueryResult {
	private final IntList rows;

	public EmptyRows(String key, IntList rows, int order) {
		super(key, order);
		this.rows = rows == null ? new IntList(1) : rows;
	}

	/** A result without rows. */
	public static EmptyRows create(String key) {
		return new EmptyRows(key, null, 94);
	}

	public int size() {
		return rows.size();
	}

	public int current() {
		return rows.get(position);
	}
}
