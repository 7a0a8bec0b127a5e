/*
 * Holds per-cursor state on top of CursorStateBase: an owner, a shared result set, row and value
 * caches, a pending-row list and a row queue.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultQueue;
import com.valsalia.global.ResultQueueImpl;
import com.valsalia.global.SharedState;

class BaseCursorState extends CursorStateBase {

	protected CursorContext owner;

	protected SharedState resultSet;

	protected Object[] rowCache;

	protected transient boolean[] rowLoaded;

	protected ObjectList pendingRows;

	protected transient Object[] valueCache = null;

	protected ResultQueue rowMap;

	protected BaseCursorState(CursorStateBase parent) {
		this(parent.request);
	}

	protected BaseCursorState(CompiledSql request) {
		super(request);
		pendingRows = new ObjectList(5);
		rowMap = new ResultQueueImpl();
	}

	@Override
	protected void release(int lockedState) {
		// The base release runs first, then every field here is set to null, so these fields
		// cannot be read again afterwards.
		super.release(lockedState);
		resultSet = null;
		rowCache = null;
		rowLoaded = null;
		pendingRows = null;
		valueCache = null;
		rowMap = null;
	}
}
