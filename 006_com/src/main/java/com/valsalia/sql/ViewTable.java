package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A view read as a table: what bindFromItem opens for a FROM name that is no table but a view,
 * and what the view column listing reads a view's columns from. Its text is the view's CREATE
 * VIEW statement; its rows are those of the SELECT in it, run on the connection when first read,
 * and its columns that result's columns.
 */
public class ViewTable extends AbstractRowSet {
	private final AbstractConnection connection;
	private final String select;
	private ResultSet result;

	private ViewTable(AbstractConnection connection, ConnectionProperties view, String select) {
		super(view.getTableName(), connection.getConfig());
		this.connection = connection;
		this.select = select;
	}

	public static ViewTable create(AbstractConnection connection, ConnectionProperties view, String text) throws SQLException {
		ViewTable table = new ViewTable(connection, view, text.substring(selectStart(text, view.getTableName())));
		String charset = connection.getConfig().charSet;
		table.setColumns(ColumnFactory.fromMetaData(view, table.openResultSet().getMetaData(), charset), true, charset);
		return table;
	}

	private static int selectStart(String text, String name) {
		String upper = text.toUpperCase();
		int from = upper.indexOf(name.toUpperCase());
		return upper.indexOf("SELECT", from < 0 ? 0 : from + name.length());
	}

	/** The view's rows, read once and moved over as the row set moves. */
	protected ResultSet openResultSet() throws SQLException {
		if (result == null)
			result = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
					.executeQuery(select);
		return result;
	}

	protected void closeCursor(int mode) throws SQLException {
		super.closeCursor(mode);
		if (result != null) {
			Statement statement = result.getStatement();
			try {
				result.close();
			} finally {
				result = null;
				if (statement != null)
					statement.close();
			}
		}
	}
}
