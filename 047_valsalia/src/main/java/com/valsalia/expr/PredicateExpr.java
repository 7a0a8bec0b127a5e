package com.valsalia.expr;

/**
 * A comparison of a condition, as IndexOptimizer takes one an index can answer: the column it
 * names (left; an array of columns for a row of them), the value or values it compares with
 * (right; an array, one a column, when left is one) and its operator (type, the index code's
 * operator codes; 1081 a list of values, which is one operand however many it holds). It is a
 * condition's expression, so its sides can change places (swapSides: &gt; and &lt;, &gt;= and &lt;=
 * change places with them). Written from IndexOptimizer and AbstractRowCursor.
 */
public class PredicateExpr extends com.valsalia.expression.Expression {
	public Object left;
	public Object right;
	public int type;

	@Override
	public void swapSides() {
		Object side = left;
		left = right;
		right = side;
		if (type >= 1031 && type <= 1034)
			type = type % 2 == 1 ? type + 1 : type - 1;
	}
}
