package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;

/**
 * A view read as a table (written from ViewFactory's call): the view's query is built as
 * CursorUtil.createView builds it, its columns named by the view's column list where it has one,
 * and run once when its rows are first read.
 */
class ViewCursor extends ResultSetDataSet {
	private StatementState query;
	private ResultSet rows;

	protected ViewCursor(com.dorlafen.global.Expression name, FilterNode view, PreparedStatementState statement)
			throws SQLException {
		super(name.getTableName(), statement.connectionHandle);
		ConnectOptions options = statement.connectionHandle;
		if (name.getAlias() != null)
			setAlias(name.getAlias());
		ChildStatement frame = new ChildStatement(statement);
		query = CursorUtil.buildQuery(0, null, view.owner, frame, 0, true, options);
		setColumns(frame.rowValues, false, options.encoding);
		if (view.columns != null) {
			ResultValue[] columns = getColumns();
			for (int i = 0; i < columns.length && i < view.columns.size(); i++)
				columns[i].setLabel((String) view.columns.get(i));
		}
	}

	protected ResultSet getResultSet() throws SQLException {
		if (rows == null)
			rows = CursorUtil.executeStatement(false, query, new com.dorlafen.concurrent.ExecutionContext(""), null, 0,
					0, false, false, getOptions());
		return rows;
	}

	protected void closeWithState(int state) throws SQLException {
		super.closeWithState(state);
		if (query != null) {
			query.release(-1);
			query = null;
		}
	}
}
