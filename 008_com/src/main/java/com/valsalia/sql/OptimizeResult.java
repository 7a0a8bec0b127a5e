package com.valsalia.sql;

/**
 * A condition an index can serve, taken out of a query's condition list for that index
 * (ExpressionOptimizer.addExpression): the condition (value), what it refers to (info), the key
 * expression of the index it matched, and, where it matched the index through the index's key
 * function, that function's call on the other operand (openedKey), which the index is then searched
 * for.
 */
public class OptimizeResult {

	public Object value;

	public OptimizedKey info;

	public String keyExpression;

	public Object openedKey;
}
