package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Work run on behalf of a named thread within a time limit, as CatalogScopedExecutor runs a view's
 * query: it is handed its arguments, a type, the settings it runs with and a memo, and gives its
 * result.
 */
public interface Task {
	public Object execute(String threadName, int timeout, Object args, int type, ExecutionContext context, Object memo)
			throws SQLException;
}
