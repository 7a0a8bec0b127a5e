package com.valsalia.sql;

/**
 * An INSERT compiled to run (missing from the first commit, written from BaseConnection, which
 * runs one under command type 61 and sends a single row of constants as one batch, and
 * HxttParameterMetaData, which types its parameters by their columns): the rows of values, the
 * table column each value goes to, the query the rows come from where there is one, a filter
 * checked on each row and the parameter a procedure hands its result set to.
 */
class CallNode extends SqlNode {
	protected Object[][] values;
	protected int[] columnIndexes;
	protected QueryPlan plan;
	protected RowFilter filter;
	protected Object resultParameter;

	protected CallNode(ResourceHolder info, Object[][] values, int[] columnIndexes, QueryPlan plan, RowFilter filter,
			Object resultParameter) {
		this.info = info;
		this.values = values;
		this.columnIndexes = columnIndexes;
		this.plan = plan;
		this.filter = filter;
		this.resultParameter = resultParameter;
	}

	protected void releaseFrom(int level) {
		super.releaseFrom(level);
		if (plan != null) {
			plan.releaseFrom(level);
			plan = null;
		}
		values = null;
		filter = null;
		resultParameter = null;
	}
}
