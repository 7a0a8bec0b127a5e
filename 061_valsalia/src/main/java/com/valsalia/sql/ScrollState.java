package com.valsalia.sql;

/**
 * The state of a cached result that steps through its tables one inside the other (in no file),
 * written from CachedResultSet: the table it stands at (tableIndex), the saved place of each table
 * for each level (positions), the sub-query results prepared before it runs (subplans), the key a
 * resumed fetch starts from (resumeKey), and the plan's conditions for each table and its filter.
 */
class ScrollState extends CursorState {
	int tableIndex;
	int[][] positions;
	SubqueryResult[] subplans;
	Object resumeKey;
	Plan plan;

	/** The conditions of each table of a scroll, by level, and the filter of the joined row. */
	static class Plan {
		Object[][] conditions;
		Object filter;
	}

	void release() {
		plan = null;
		subplans = null;
	}
}
