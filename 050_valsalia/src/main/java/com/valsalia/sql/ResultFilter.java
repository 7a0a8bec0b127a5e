package com.valsalia.sql;


/**
 * The condition and order a SELECT forced to a cursor builds its rows by (ExpressionBinder2 gives
 * it to the ExtendedExecutor, which builds them on its first run, rebuildTree).
 */
class ResultFilter {
	protected final ValueChecker condition;
	protected final RowBuffer order;

	protected ResultFilter(ValueChecker condition, RowBuffer order) {
		this.condition = condition;
		this.order = order;
	}
}
