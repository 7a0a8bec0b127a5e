package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Fills a temporary index with the keys of a table's rows (TableBase.findOrCreateIndex). A stand-in:
 * a key is the index's expression worked out for each row, the work of the statement engine, which
 * is not in this build (QueryExecutor refuses likewise).
 */
class IndexBuilder {
	static void attach(int context, TableBase table, String description, IndexSet set, IndexDefinition index,
			Object key, boolean[] descending) throws SQLException {
		throw new SQLException("The statement engine is not in this build: " + description + " of " + table.getTableName());
	}
}
