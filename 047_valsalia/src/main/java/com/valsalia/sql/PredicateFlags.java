package com.valsalia.sql;

/**
 * What the flag of a predicate's side (Predicate.flags) tells AbstractRowCursor's index planner:
 * 0 a plain value, a positive number the object it reads (IndexOptimizer marks a side with its
 * index's id), a negative one an expression, which no index or column of the table serves as it
 * is (isOptional), so the planner looks for the best index of it instead. Written from
 * AbstractRowCursor and IndexOptimizer.
 */
final class PredicateFlags {
	private PredicateFlags() {
	}

	static boolean isOptional(int flag) {
		return flag < 0;
	}
}
