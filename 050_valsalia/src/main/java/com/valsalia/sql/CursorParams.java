package com.valsalia.sql;

/**
 * A query's plan, as ExpressionBinder2.buildPlan and buildUnionBranch build it and prepareQuery
 * and buildCursor run it: for a union, its branches (subqueries) and the set operator between
 * each two; for one SELECT, the INTO variables, the filter (condition), CONNECT BY, the select
 * columns that read no table (constantColumns), the select columns of each table (outputFlags),
 * the order, grouping and DISTINCT buffer (orderBy; a union's ORDER BY too), the row limit and
 * TOP percent, whether rows are read as they are fetched (streaming) and whether a single
 * aggregate is answered in one row. joinPlan and countOnly take buildPlan's forceFetch and its
 * FOR UPDATE flag (command type 73), the two values left when the others are matched by kind.
 */
class CursorParams extends ExecutionPlan {
	protected CursorParams[] subqueries;
	protected int[] setOperators;

	protected NamedValue[] intoVariables;
	protected ValueChecker condition;
	protected CacheSlot connectBy;
	protected int[] constantColumns;
	protected int[][] outputFlags;
	protected RowBuffer orderBy;
	protected boolean joinPlan;
	protected boolean countOnly;
	protected int rowLimit;
	protected int percent = 100;
	protected boolean streaming;
	protected boolean singleRow;

	/** A union of branches, the operator between branch i and i + 1 at setOperators[i]. */
	protected CursorParams(CursorStateBase state, CursorParams[] subqueries, int[] setOperators) {
		super(state);
		this.subqueries = subqueries;
		this.setOperators = setOperators;
	}

	protected CursorParams(CursorStateBase state, NamedValue[] intoVariables, ValueChecker condition,
			CacheSlot connectBy, int[] constantColumns, int[][] outputFlags, RowBuffer orderBy,
			boolean joinPlan, boolean countOnly, int rowLimit, int percent, boolean streaming) {
		super(state);
		this.intoVariables = intoVariables;
		this.condition = condition;
		this.connectBy = connectBy;
		this.constantColumns = constantColumns;
		this.outputFlags = outputFlags;
		this.orderBy = orderBy;
		this.joinPlan = joinPlan;
		this.countOnly = countOnly;
		this.rowLimit = rowLimit;
		this.percent = percent;
		this.streaming = streaming;
	}

	/** Closes the tables of the plan and of its branches. */
	@Override
	protected void release(int status) {
		if (subqueries != null) {
			for (int i = 0; i < subqueries.length; i++)
				if (subqueries[i] != null)
					subqueries[i].release(status);
			subqueries = null;
		}
		super.release(status);
	}
}
