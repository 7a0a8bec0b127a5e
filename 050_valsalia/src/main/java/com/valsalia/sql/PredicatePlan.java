package com.valsalia.sql;

/**
 * How ExpressionBinder2 plans one condition of a WHERE clause over a join's sources: the slots it
 * reads, its one or two sides, the slots each side depends on, each side's SQL text and the
 * estimated cost of matching it.
 */
class PredicatePlan {
	int[] slots;
	Object[] values;
	/** Null when the condition can't be evaluated apart; such a plan is skipped. */
	int[][] slotGroups;
	String[] texts;
	int[] counts;
}
