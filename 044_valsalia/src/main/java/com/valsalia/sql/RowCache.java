package com.valsalia.sql;

/**
 * The running state of a SELECT being fetched: the row being built, which of its entries hold
 * aggregates, the HAVING conditions, the nesting level reached, the row limit and fetch size, and
 * the order its tables are joined in.
 */
class RowCache {
	protected RowSnapshot select;
	protected Object[] row;
	protected boolean[] aggregated;
	protected Object[] conditions;
	protected int level;
	protected int limit;
	protected int capacity;
	protected int[] tableOrder;
	protected Object keys;

	protected RowCache(RowSnapshot select, Object[] row, int limit, int capacity) {
		this.select = select;
		this.row = row;
		this.aggregated = select.aggregated;
		this.conditions = select.having;
		this.level = 0;
		this.limit = limit <= 0 ? Integer.MAX_VALUE : limit;
		this.capacity = capacity;
	}

	protected void release() {
		select = null;
		row = null;
		conditions = null;
		keys = null;
	}
}
