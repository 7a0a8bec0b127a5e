package com.valsalia.sql;

/**
 * The plan ColumnKeys builds for a query and executeSelect runs: either a union of plans joined by
 * their set operators, or one select over its QueryState with its INTO targets, conditions, CONNECT
 * BY spec, per-level cell order, sort and group spec and its row window.
 */
class PlanExecutor extends ParamDef {
	/** The query's state (also ParamDef.state). */
	protected QueryState root;
	/** A union's plans, the left-hand query first, and the set operators between them. */
	protected PlanExecutor[] queries;
	protected int[] operators;
	/** The sort and group spec: a union's order, a select's distinct and group keys. */
	protected GroupSpec connectBy;
	protected Variable[] intoVars;
	protected String outFile;
	protected ParamBinding paramBinding;
	/** START WITH ... CONNECT BY. */
	protected RecurseSpec nested;
	/** The cells that read no table, evaluated once before the scan. */
	protected int[] intoIndexes;
	/** The cells evaluated at each table level of the join. */
	protected int[][] order;
	/** Whether the result is one row of the product of the tables' row counts. */
	protected boolean flatten;
	/** Whether the result set may be updated. */
	protected boolean mode;
	/** The first row, the row limit and the TOP percentage (100 without one). */
	protected int rowLimit, limit, offset;
	/** OFFSET and LIMIT values that resolve only when the query runs. */
	protected Object[] bounds;
	/** Whether rows are fetched as the result set is read. */
	protected boolean cacheable;
	protected boolean singleRow;

	protected PlanExecutor(QueryState state, PlanExecutor[] queries, int[] operators) {
		this.state = this.root = state;
		this.queries = queries;
		this.operators = operators;
	}

	protected PlanExecutor(QueryState state, Variable[] intoVars, String outFile, ParamBinding paramBinding,
			RecurseSpec nested, int[] intoIndexes, int[][] order, GroupSpec connectBy, boolean readOnly,
			boolean forUpdate, int first, int limit, Object[] bounds, short percent, boolean cacheable) {
		this.state = this.root = state;
		this.intoVars = intoVars;
		this.outFile = outFile;
		this.paramBinding = paramBinding;
		this.nested = nested;
		this.intoIndexes = intoIndexes;
		this.order = order;
		this.connectBy = connectBy;
		this.mode = !readOnly;
		this.rowLimit = first;
		this.limit = limit;
		this.bounds = bounds;
		this.offset = percent;
		this.cacheable = cacheable;
	}

	protected void release(int flags) {
		super.release(flags);
		if (queries != null)
			for (int i = 0; i < queries.length; i++)
				if (queries[i] != null)
					queries[i].release(flags);
		root = null;
	}
}
