package com.valsalia.expression;

/**
 * A call of a built-in function on its arguments, by the function's number. The planner builds one
 * where an index's key is an aggregate function's column (AbstractTable's index search), and a
 * sub-query whose expression is an aggregate call names its column FUNC(argument)
 * (BaseQuery.findFunctionColumn). The built-in function table is in no file: the functions known
 * are the aggregates, numbered in this order.
 */
public class FunctionCall {

	private static final String[] AGGREGATES = { "COUNT", "SUM", "AVG", "MIN", "MAX" };

	private final int functionId;

	private final Object[] arguments;

	public FunctionCall(int functionId, Object[] arguments) {
		this.functionId = functionId;
		this.arguments = arguments;
	}

	public int getFunctionId() {
		return functionId;
	}

	public boolean isAggregate() {
		return functionId >= 0 && functionId < AGGREGATES.length;
	}

	/** The function's name, or null for a number the table has not. */
	public static String getFunctionName(int functionId) {
		return functionId >= 0 && functionId < AGGREGATES.length ? AGGREGATES[functionId] : null;
	}
}
