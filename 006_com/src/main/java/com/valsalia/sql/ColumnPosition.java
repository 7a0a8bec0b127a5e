package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A nested select in FROM, as the grammar records it: the position of its select among its
 * statement's nested selects (tableIndex). bindColumns attaches it to the query state its plan is
 * built on, which gives its columns; its rows are that plan's result, run when they are first read.
 */
class ColumnPosition extends AbstractRowSet {
	protected int tableIndex;
	private final com.valsalia.concurrent.ConnectionConfig config;
	private IndexedQueryState query;
	/** The nested select's node in its statement, which holds its plan and, once run, its rows. */
	protected SqlNodeInfo source;

	protected ColumnPosition(int tableIndex, com.valsalia.concurrent.ConnectionConfig config) {
		super(null, config);
		this.tableIndex = tableIndex;
		this.config = config;
	}

	/** Takes the nested select's result columns from the query state its plan is built on. */
	protected void attach(IndexedQueryState query, String charset) {
		this.query = query;
		this.source = query.source.children[query.index];
		setColumns(query.cells, true, charset);
	}

	protected ResultSet openResultSet() throws SQLException {
		PlanExecutor plan = (PlanExecutor) query.source.children[query.index].resultSet;
		return ColumnKeys.executeSelect(false, plan, new com.valsalia.concurrent.ScheduledTask(""), null, 0, 0, false,
				false, config);
	}
}
