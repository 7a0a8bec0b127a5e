package com.valsalia.sql;

import com.valsalia.data.Aggregate;

/**
 * The row walk executeSelect builds for a select without a sort or group spec: the query's row
 * values (params), HAVING conditions (extra) and aggregate mask (nullFlags) from AbstractRowCache,
 * the plan's conditions, a cursor per table pair, the cells evaluated at each table level, the
 * aggregates each matching row runs, and the level the walk stands at (runLevelLoop, collectRows).
 */
class ConnectByNode extends AbstractRowCache {
	protected ParamBinding binding;
	protected SequenceCursor[][] cursors;
	protected int[][] order;
	protected Aggregate[] statements;
	protected int depth;

	protected ConnectByNode(PlanExecutor plan, QueryState qs, Object[] values, int rowLimit, int maxRows) {
		super(qs, values, rowLimit, maxRows);
		binding = plan.paramBinding;
		if (qs.nullMask != null && qs.cursor != null)
			statements = (Aggregate[]) qs.cursor.toArray(new Aggregate[qs.cursor.size()]);
	}

	protected void release() {
		super.release();
		binding = null;
		cursors = null;
		statements = null;
	}
}
