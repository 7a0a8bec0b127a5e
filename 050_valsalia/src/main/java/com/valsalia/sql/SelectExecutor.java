package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;

import java.sql.SQLException;

/**
 * How a SELECT's rows are produced, as ExpressionBinder2.prepareQuery builds it for its
 * QueryRunner: the rows to read at a time (fetchSize: the fetch size, or the cap with CONNECT
 * BY), the aggregates of the select (aggregates, null without) and its GROUP BY columns
 * (groupColumns, null without; aggregates with no GROUP BY give one row even over no rows), and
 * TOP n and its percent (limits).
 */
abstract class SelectExecutor {
	protected int fetchSize;
	protected Object aggregates;
	protected Object groupColumns;
	protected int[] limits;
	protected ByteSource[] sources;
	/** The most rows the result may have. */
	protected int maxRows;

	protected SelectExecutor(CursorParams params, BaseCursorState info, int maxRows, int localMaxRows) {
		this.maxRows = maxRows;
		this.fetchSize = localMaxRows;
		this.aggregates = info.pendingRows;
		this.groupColumns = params.orderBy == null ? null : params.orderBy.sortIndex;
		this.sources = info.fields;
	}

	/** Sets the sources back before their first rows, to read the result again. */
	protected abstract void restart(ExecutionContext context) throws SQLException;

	protected void release() throws SQLException {
	}
}
