package com.valsalia.sql;

import com.valsalia.data.RowList;

/**
 * Rows found by a condition, as row keys (record pointers); current() is the position of the
 * current row in the result, from 1.
 */
public class FilteredRows extends QueryResult {
	private final RowList rows;

	public FilteredRows(String key, RowList rows, int order) {
		super(key, order);
		this.rows = rows;
	}

	public int size() {
		return rows.size();
	}

	public int current() {
		return position + 1;
	}
}
