/*
 * Holds per-query working state on a ResourceHolder handle: a hashtable, cell values with a null
 * mask, a cursor list, a row cache and a value queue, plus links to IndexedQueryState objects.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashtable;
import com.dorlafen.global.Queue;

class QueryState extends ResourceHolder {
	protected QueryState(ResourceHolder resourceHolder) {
		// Shares the other holder's handle, so both states refer to the same StatementBase.
		this(resourceHolder.handle);
	}
	protected QueryState(StatementBase handle) {
		super(handle);
	}
    protected IndexedQueryState handle2;
    protected ObjectIntHashtable table;
    protected Object[] cells;
    protected transient boolean[] nullMask;
    protected ObjectArrayList cursor;
    protected transient Object[] rowCache = null;
    protected Queue values = new Queue();
    /** The nested query a union part is planned under. */
    protected IndexedQueryState parentQuery;
	/**
	 * Runs the superclass release first, then drops the per-query buffers; handle2 and parentQuery
	 * stay set.
	 */
	protected void release(int rollbackOption) {
		super.release(rollbackOption);
		this.table = null;
		this.cells = null;
		this.nullMask = null;
		this.cursor = null;
		this.rowCache = null;
		this.values = null;
	}
}
