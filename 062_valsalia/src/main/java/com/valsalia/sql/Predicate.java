package com.valsalia.sql;

/**
 * A term of a WHERE as the index layer sees it (missing from the first commit, written from
 * AbstractTable2 and IndexExpressionBuilder, which hands its plan to AbstractTable2 in the same
 * list AbstractTable2 reads its predicates from; IndexPlan was another name for it). What
 * AbstractTable2 reads: the table path of the term, each operand's column path, name (what an index
 * is found by) and flags (0 once an index took the operand), which reverse swaps so the indexed
 * operand comes first. What IndexExpressionBuilder fills: the packed key of the columns the plan
 * covers, the index's name and parameters, the columns, the table names and table ids.
 */
class Predicate {
	protected int[] path;
	protected int[][] operandPaths;
	protected String[] operandNames;
	protected int[] operandFlags;

	protected int key;
	protected Object[] targets;
	protected int[][] columns;
	protected String[] tableNames;
	protected int[] tableIds;

	/** The first and the second operand change places. */
	protected void reverse() {
		operandPaths = swap(operandPaths);
		operandNames = swap(operandNames);
		if (operandFlags != null && operandFlags.length == 2) {
			int flags = operandFlags[0];
			operandFlags[0] = operandFlags[1];
			operandFlags[1] = flags;
		}
	}

	private static <T> T[] swap(T[] operands) {
		if (operands != null && operands.length == 2) {
			T first = operands[0];
			operands[0] = operands[1];
			operands[1] = first;
		}
		return operands;
	}
}
