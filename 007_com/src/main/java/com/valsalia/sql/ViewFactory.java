package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Opens a view as a table from its stored CREATE VIEW text (written from the calls of
 * BaseConnection's view column list and of CursorUtil's FROM item that is no table).
 */
class ViewFactory {
	private ViewFactory() {
	}

	/** The text is parsed on the connection as a CREATE VIEW, and its query is opened under name. */
	static ViewCursor createCursor(BaseConnection connection, com.dorlafen.global.Expression name, String text)
			throws SQLException {
		PreparedStatementState statement = connection.lookupStatement(text, false);
		return new ViewCursor(name, (FilterNode) statement.columns[0], statement);
	}
}
