package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The one source of a select that wraps the select in a query of its own.
 */
abstract class SelectWrapper {

	/** The query that replaces the select. */
	protected abstract SelectQuery applyTo(SelectQuery select) throws SQLException;
}
