package com.valsalia.sql;

/**
 * The state of a cached result whose rows a join plan prepares (in no file), written from
 * CachedResultSet: the statement handle it locks and moves to the end (handle), the plan's source
 * and conditions (joinPlan), the sorter the rows pass (sorter), the scan's own state (scanState)
 * and the key a resumed fetch starts from (resumeKey).
 */
class RowState extends CursorState {
	Object handle;
	JoinPlan joinPlan;
	com.valsalia.expr.ExternalSorter sorter;
	Object scanState;
	Object resumeKey;

	/** A join plan's source and conditions. */
	static class JoinPlan {
		Object source;
		Object[] conditions;
	}

	void release() {
		joinPlan = null;
		sorter = null;
	}
}
