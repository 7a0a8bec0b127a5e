package com.valsalia.sql;

/**
 * The marks of a condition's two sides (IndexSpec.marks) as AbstractTable's index planner reads
 * them: 0 a plain value, a positive or zero column index a column an index may serve, a negative
 * mark an expression whose value is known only when the row is read.
 */
class IndexFlags {

	/** Whether a side's mark is that of an expression evaluated later, which no index serves. */
	static boolean isDeferred(int mark) {
		return mark < 0;
	}
}
