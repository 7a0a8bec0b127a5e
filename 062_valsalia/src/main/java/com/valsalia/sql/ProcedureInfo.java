package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * What a compiled query yields per row (missing from the first commit, written from its callers):
 * each column's null flag and type, which the query's value buffers (AbstractValueBuffer) share;
 * its result columns; its parameters (params, and outputs for a call's OUT values) as
 * HxttParameterMetaData collects them; the outer query a nested one reads from; the bound
 * parameter values; and the aggregates its buffers accumulate.
 */
public class ProcedureInfo {
	protected boolean[] nullFlags;
	protected Object[] types;
	protected Object[] columns;
	protected Object[] params;
	protected Object[] outputs;
	protected Object outer;
	protected Object parameters;
	protected ObjectArrayList aggregates;
}
