/*
 * Holds per-request query state for a statement and expression. The constructor starts an empty
 * pending row list with capacity 5 and an empty result cache. clearState drops these references
 * after the superclass clears its own.
 */
package com.valsalia.sql;

import com.valsalia.expression.ExpressionNode;
import com.valsalia.global.ObjectContainer;
import com.valsalia.global.ObjectList;
import com.valsalia.global.RecordList;
import com.valsalia.global.TypeMapper;

class QueryState extends BaseRequest {
	protected IndexedSource connection;
	protected TypeMapper keyBuffer;
	protected Object[] parameters;
	/**
	 * Transient like results, so Java serialization skips both.
	 */
	protected transient boolean[] nullFlags;
	protected RecordList pendingRows;
	protected transient Object[] results = null;
	protected ObjectContainer resultCache;

	protected QueryState(JdbcStatement statement, ExpressionNode expression) {
		super(statement, expression);
		pendingRows = new RecordList(5);
		resultCache = new ObjectList();
	}

	/**
	 * Afterwards pendingRows and resultCache are null, so any later use must recreate them first.
	 */
	protected void clearState(int mode) {
		super.clearState(mode);

		keyBuffer = null;
		parameters = null;
		nullFlags = null;
		pendingRows = null;
		results = null;
		resultCache = null;
	}
}
