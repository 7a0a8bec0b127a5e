package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * What a compiled query yields per row (missing from the first commit, written from its callers):
 * each column's null flag and type, which the query's value buffers (AbstractValueBuffer) share;
 * its result columns; its parameters (params, and outputs for a call's OUT values) as
 * HxttParameterMetaData collects them; the outer query a nested one reads from; the bound
 * parameter values; and the aggregates its buffers accumulate.
 */
public class ProcedureInfo extends ResourceHolder {
	protected boolean[] nullFlags;
	protected Object[] types;
	protected Object[] columns;
	protected Object[] params;
	protected Object[] outputs;
	protected Object outer;
	protected Object parameters;
	protected ObjectArrayList aggregates;

	protected ProcedureInfo(StatementContext context) {
		super(context);
	}

	/** A nested query's: it belongs to the outer one's statement and reads from it. */
	protected ProcedureInfo(ResourceHolder outer) {
		this(outer.owner);
		this.outer = outer;
	}

	/** The resources go first, then every array the query held. */
	protected void release(int level) {
		super.release(level);
		nullFlags = null;
		types = null;
		columns = null;
		params = null;
		outputs = null;
		parameters = null;
		aggregates = null;
	}
}
