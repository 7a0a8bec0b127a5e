package com.valsalia.sql;

import com.valsalia.concurrent.StatementOptions;
import com.valsalia.util.IntList;

/**
 * A temporary index that gives its rows in row order.
 */
public class SortedTempIndex extends TempIndex {
	public SortedTempIndex(int type, String expression, Object column, StatementOptions context) {
		super(type, expression, column, context);
	}

	public synchronized QueryResult select(IntList hits, Object[] values, int batchSize) {
		QueryResult r = super.select(hits, values, batchSize);
		hits.sort();
		return r;
	}
}
