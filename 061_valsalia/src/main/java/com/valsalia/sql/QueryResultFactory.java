/*
 * Opens a cursor by running a statement's SQL on a connection, with the connection's catalog
 * switched for the call, copying every row into a cache and wrapping the cache in a PooledTable.
 * param must be an Object[] of connection, table name and statement metadata.
 */
package com.valsalia.sql;

import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.CursorFactory;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ConnectionInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

class QueryResultFactory implements CursorFactory {

	public Object openCursor(String tableName, int type, Object param,
			int pageSize, DatabaseConfig info, Object thread)
			throws SQLException {
		Object []p = (Object []) param;
		AbstractConnection cnn = (AbstractConnection) p[0];
		ConnectionInfo name = (ConnectionInfo) p[1];
		StatementMeta stmtInfo = (StatementMeta) p[2];
		String originalCatalog = cnn.getCatalog();
		// The catalog is the schema, prefixed by the catalog when both are set. For example, db and
		// sub give db/sub.
		String catalog = name.getSchema();
		if (name.getCatalog() != null) {
			// With only a catalog set, the catalog alone is used, for example db.
			if (catalog == null) catalog = name.getCatalog();
			else catalog = name.getCatalog() + '/' + catalog;
		}
		// A null result leaves the connection's catalog as it is; otherwise it is restored in the
		// finally block.
		if (catalog != null) cnn.setCatalog(catalog);
		try {
			BaseStatement stmt = (BaseStatement) cnn.createStatement(
		            ResultSet.TYPE_SCROLL_INSENSITIVE,
		            ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = null;
			CachedRows rows;
			try {
				rs = stmt.executeQuery(stmtInfo.sql);
				// Rows are cloned or copied into a cache so they outlive closing the ResultSet and
				// statement.
				if (rs instanceof CachedRows)
					rows = (CachedRows) ((CachedRows) rs).clone();
				else rows = ((CachedResultSet) rs).copyToCache();
			} finally {
				// The nested finally closes the statement even when closing the ResultSet throws.
				try {
					if (rs != null) rs.close();
				} finally {
					stmt.close();
				}
			}
			return new PooledTable(tableName, name.getTableName(), rows, pageSize,
					info.lockTimeout, info.poolTimeout);
		} finally {
			if (catalog != null) cnn.setCatalog(originalCatalog);
		}
	}
}
