package com.valsalia.sql;

import com.valsalia.expr.RowSource;

/**
 * The resources of a SELECT while its plan is built and run (in no file), written from its
 * callers: the connection builds a query's plan on it (statement type 70), a join keeps its tables
 * in it, and the pivot and aggregate cursors grow its select values when a column is added. The
 * tables and the statement are the resources' rows and owner; values are the select list's
 * nodes, nulls whether each may be null, and parameters with their types are handed from one
 * state to the next while a plan is built.
 */
class StatementState extends StatementResources {
	protected Object[] values;
	protected boolean[] nulls;
	protected Object[] parameters;
	protected int[] parameterTypes;

	protected StatementState(BaseStatement owner, RowSource params) {
		super(owner, params);
	}
}
