package com.valsalia.sql;

/**
 * One condition of a query's WHERE list, as the planner sees it: its operands, the cursor
 * positions each operand reads, and what each cursor reported it can do with the operand.
 */
class Predicate {
	/** The cursor positions the whole condition reads; -2147483546 first marks a parameter. */
	int[] keys;
	/** The condition's operands: left and right of a comparison, or the condition itself. */
	Object[] operands;
	/** Per operand, the cursor positions it reads; null when the condition can't be planned. */
	int[][] operandKeys;
	/** Per operand, its text as the cursor formats it. */
	String[] fieldNames;
	/** Per operand, what the cursor's doUpdate reported for it. */
	int[] flags;

	/** Swaps the two operands with what is known of each, so the indexed one comes first. */
	void swapSides() {
		Object o = operands[0];
		operands[0] = operands[1];
		operands[1] = o;
		int[] k = operandKeys[0];
		operandKeys[0] = operandKeys[1];
		operandKeys[1] = k;
		String n = fieldNames[0];
		fieldNames[0] = fieldNames[1];
		fieldNames[1] = n;
		int f = flags[0];
		flags[0] = flags[1];
		flags[1] = f;
	}
}
