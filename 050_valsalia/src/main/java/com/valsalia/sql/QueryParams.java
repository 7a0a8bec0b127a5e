package com.valsalia.sql;

import com.valsalia.expr.ParameterExpression;

/**
 * An INSERT's plan, as ExpressionBinder2.prepareInsert builds it and executeInsert and
 * insertBatch run it: the target table open in the state, the target columns, and the rows of
 * values, or the query, or the parameter whose value (a ResultSet) gives the rows.
 */
class QueryParams extends ExecutionPlan {
	protected int[] columns;
	protected Object[][] values;
	protected CursorParams cursor;
	protected ParameterExpression expression;

	protected QueryParams(CursorStateBase state, int[] columns, Object[][] values, CursorParams cursor,
			ParameterExpression expression) {
		super(state);
		this.columns = columns;
		this.values = values;
		this.cursor = cursor;
		this.expression = expression;
	}
}
