package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A view read as a table source: its SELECT runs on the connection and the result set serves as
 * the source's rows.
 */
final class CachedTable {
	private CachedTable() {
	}

	static AbstractMetaDataSet openTableByName(JdbcConnection connection, com.dorlafen.global.QualifiedName name, String sql) throws SQLException {
		ResultSet rows = connection.createStatement().executeQuery(sql);
		if (!(rows instanceof AbstractMetaDataSet)) {
			throw SqlErrors.createSqlException("View " + name + " gives no rows to read", 212992);
		}
		return (AbstractMetaDataSet) rows;
	}
}
