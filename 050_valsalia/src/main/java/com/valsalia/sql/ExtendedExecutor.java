package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.expr.BinaryWriter;
import com.valsalia.expr.Evaluable;
import com.valsalia.expression.RowProcessor;

import java.sql.SQLException;

/**
 * A SELECT with ORDER BY, GROUP BY or DISTINCT: its rows are built into BinaryWriters by
 * ExpressionBinder2.rebuildTree from the plan's RowBuffer (the last one, source, is read back in
 * order by pumpRows), each row the bookmarks of the buffer's tables (cursorIndexes) from which
 * the select columns are worked out into rowValues, the statement's row. keys is the step run on
 * each built row (none in this release), grouping the GROUPING() masks of a WITH CUBE or ROLLUP
 * (none: applyOrder refuses them), defaultRow the columns that read no row, for the one row
 * aggregates without GROUP BY give over no rows.
 */
class ExtendedExecutor extends SelectExecutor {
	/** A GROUPING() value and, for each column it clears, {column, bit}. */
	static class Grouping {
		protected Evaluable groupingId;
		protected int[][] nullMasks;
	}

	protected BinaryWriter writer;
	protected BinaryWriter source;
	protected Object filter;
	protected RowProcessor keys;
	protected Grouping grouping;
	protected boolean fetchAll;
	protected int[] cursorIndexes;
	protected Object[] rowValues;
	protected Object[] conditions;
	protected boolean[] defaultRow;
	private final CursorParams params;

	protected ExtendedExecutor(CursorParams params, BaseCursorState info, Object[] row, int maxRows,
			int localMaxRows, int mode) throws SQLException {
		super(params, info, maxRows, localMaxRows);
		this.params = params;
		this.rowValues = row;
		this.cursorIndexes = params.orderBy.indexes;
		this.fetchAll = params.countOnly;
		if (info.pendingRows != null) {
			defaultRow = new boolean[info.rowCache.length];
			for (int i = 0; i < defaultRow.length; i++)
				defaultRow[i] = !com.valsalia.expr.ExpressionUtil.containsColumn(info.rowCache[i]);
		}
	}

	/** Reads the rows from the first; they are built again but for the first run, built already. */
	@Override
	protected void restart(ExecutionContext context) throws SQLException {
		if (writer != null || source == null)
			ExpressionBinder2.rebuildTree(this, params.condition, sources, params.orderBy, keys, maxRows, context);
		writer = source;
		source.beforeFirst();
	}

	@Override
	protected void release() throws SQLException {
		if (source != null)
			source.close();
	}
}
