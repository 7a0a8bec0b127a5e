package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;

import java.sql.SQLException;

/**
 * How a SELECT's rows are produced, as ExpressionBinder2.prepareQuery builds it for its
 * QueryRunner: the rows to read at a time (columnMap: the fetch size, or the cap with CONNECT
 * BY), the aggregates of the select (sortSpec, null without) and its GROUP BY columns
 * (sortedIndex, null without; aggregates with no GROUP BY give one row even over no rows), and
 * TOP n and its percent (limits).
 */
abstract class SelectExecutor {
	protected int columnMap;
	protected Object sortSpec;
	protected Object sortedIndex;
	protected int[] limits;
	protected ByteSource[] sources;
	/** The most rows the result may have. */
	protected int maxRows;

	protected SelectExecutor(CursorParams params, BaseCursorState info, int maxRows, int localMaxRows) {
		this.maxRows = maxRows;
		this.columnMap = localMaxRows;
		this.sortSpec = info.pendingRows;
		this.sortedIndex = params.orderBy == null ? null : params.orderBy.sortIndex;
		this.sources = info.fields;
	}

	/** Sets the sources back before their first rows, to read the result again. */
	protected abstract void restart(ExecutionContext context) throws SQLException;

	protected void release() throws SQLException {
	}
}
