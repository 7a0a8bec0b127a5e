package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The one item of a select list that builds the query it needs from the select it stands in.
 */
abstract class SelectRewriter {

	/** The query that replaces the select. */
	protected abstract SelectQuery applyTo(SelectQuery select) throws SQLException;
}
