package com.valsalia.sql;

/**
 * What an index search found, in ascending (91) or descending (92) key order.
 */
public abstract class IndexResult {
	protected final String encoding;
	protected final int order;

	protected IndexResult(String encoding, int order) {
		this.encoding = encoding;
		this.order = order;
	}

	public abstract int size();

	public boolean isDescending() {
		return order == 92;
	}
}
