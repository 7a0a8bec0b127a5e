package com.valsalia.sql;

/**
 * The rows a condition found in a table, read in order: rewind, then next while hasNext.
 */
public abstract class QueryResult {
	/** The condition's key in the table's result cache. */
	public String key;
	/** How the rows are ordered: 94 in table order, 95 in descending key order. */
	public int order;
	/** Whether the rows came from an automatic (temporary) index. */
	public boolean autoIndexed;
	protected int position = -1;

	protected QueryResult(String key, int order) {
		this.key = key;
		this.order = order;
	}

	public abstract int size();

	/** The row at the current position. */
	public abstract int current();

	public void rewind() {
		position = -1;
	}

	public boolean hasNext() {
		return position + 1 < size();
	}

	/** Moves to the next row and returns it. */
	public int next() {
		position++;
		return current();
	}
}
