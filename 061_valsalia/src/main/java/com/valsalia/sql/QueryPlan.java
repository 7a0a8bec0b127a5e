package com.valsalia.sql;

/**
 * The plan of a SELECT (in no file), written from the connection, which builds one for a query
 * and runs it, from the statement resources, which hold the plans of their sub-selects, and from
 * the aggregate and pivot cursors, which add a select value to a built plan and release it: the
 * statement state the plan was built on (context), for each level the place among the select
 * values of each result column (columnMaps), and the order of the result (order). Releasing it
 * gives back its state with the close code.
 */
class QueryPlan extends RowData {
	protected StatementResources context;
	protected int[][] columnMaps;
	protected Order order;

	/**
	 * The order of a plan's result: the sort keys, whether each is descending, where each puts
	 * nulls, and the place of each key among the columns sorted.
	 */
	static class Order {
		Object[] expressions;
		boolean[] descending;
		int[] nullOrdering;
		int[] columnIndexes;
	}

	protected void release(int close) {
		if (context != null)
			try {
				context.release(close);
			} finally {
				context = null;
			}
	}

	protected void close(int ref) {
		try {
			release(ref);
		} finally {
			super.close(ref);
		}
	}
}
