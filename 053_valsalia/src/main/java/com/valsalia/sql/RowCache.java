/*
 * Holds per-row state for an insert target. The constructors start with an empty pending list and
 * sink, and reset calls the parent reset and then clears every field this class adds, so pending
 * and sink are null afterwards.
 */
package com.valsalia.sql;

import com.valsalia.global.ColumnIndexList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.RowQueue;

class RowCache extends InsertTarget {
	protected ExecutionPlan cursor;
	protected RowQueue queue;
	protected Object[] values;
	protected transient boolean[] nullFlags;
	protected ObjectList pending;
	protected transient Object[] cachedValues = null;

	protected ColumnIndexList sink;

	protected RowCache(InsertTarget block) {
		this(block.connectionContext);
	}

	protected RowCache(ConnectionContext rds) {
		super(rds);
		this.pending = new ObjectList(5);
		this.sink = new ObjectList();
	}

	@Override
	protected void reset(int blockSize) {
		super.reset(blockSize);
		this.queue = null;
		this.values = null;
		this.nullFlags = null;
		this.pending = null;
		this.cachedValues = null;
		this.sink = null;
	}
}
