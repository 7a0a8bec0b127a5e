package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.AggregateFunction;
import com.valsalia.expr.ExpressionUtil;

import java.sql.SQLException;

/**
 * A SELECT without ORDER BY, GROUP BY or DISTINCT, read by walking its tables nested, one cursor
 * of candidate rows a level (ExpressionBinder2.fetchRows and fillResultRows): the level it
 * stopped at, the cursors, the condition that narrows them (checker, condition), the select
 * columns worked out at each level (slotLists), the working row (values, the statement's row
 * with its constant columns set), and with aggregates the aggregates and the columns that read
 * no row but the aggregates (computed, worked out again once the rows are folded: recompute).
 */
class NestedExecutor extends SelectExecutor {
	protected int level;
	protected ScrollableCursor[][] cursors;
	protected ValueChecker checker;
	protected ValueChecker condition;
	protected int[][] slotLists;
	protected boolean[] computed;
	protected boolean[] recompute;
	protected Object[] values;
	protected Object[] matches;
	protected Object[] conditions;
	protected AggregateFunction[] aggregates;
	protected boolean joinPlan;

	protected NestedExecutor(CursorParams params, BaseCursorState info, Object[] row, int maxRows,
			int localMaxRows) throws SQLException {
		super(params, info, maxRows, localMaxRows);
		this.checker = this.condition = params.condition;
		this.slotLists = params.outputFlags;
		this.values = row;
		Object[] columns = info.rowCache;
		computed = new boolean[columns.length];
		if (params.constantColumns != null)
			for (int i = 0; i < params.constantColumns.length; i++)
				computed[params.constantColumns[i]] = true;
		if (info.pendingRows != null) {
			aggregates = new AggregateFunction[info.pendingRows.size()];
			for (int i = 0; i < aggregates.length; i++) {
				aggregates[i] = (AggregateFunction) info.pendingRows.get(i);
				aggregates[i].reset();
			}
			for (int i = 0; i < columns.length; i++)
				computed[i] |= ExpressionUtil.containsUnresolved(columns[i]) || !ExpressionUtil.containsColumn(columns[i]);
			recompute = computed;
		}
	}

	/** Opens the first level's cursor again, the aggregates at no row. */
	@Override
	protected void restart(ExecutionContext context) throws SQLException {
		level = 0;
		ExpressionBinder2.fillRows(cursors, 0, condition, sources, 46, maxRows, context);
		ExpressionBinder2.releaseCursor(sources[0], cursors[0][0]);
		if (aggregates != null)
			for (int i = 0; i < aggregates.length; i++)
				aggregates[i].reset();
	}
}
