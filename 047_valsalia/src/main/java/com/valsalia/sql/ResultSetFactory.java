package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.QueryTimer;
import com.valsalia.sql.common.ResultSetBase;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

/**
 * Runs a subquery's query (Subquery.execute) under the statement's timer and the connection's
 * settings. Running a query is the statement engine's work, which is not in this release (as
 * LobDriverHelper's SELECT), so it stops with SQLFeatureNotSupportedException. Written from
 * Subquery.
 */
class ResultSetFactory {
	private ResultSetFactory() {
	}

	static ResultSetBase create(boolean scrollable, QueryContext context, QueryTimer timer, Statement statement,
			int maxRows, int fetchSize, boolean readOnly, boolean shared, ConnectionInfo config) throws SQLException {
		throw new SQLFeatureNotSupportedException("A subquery needs the statement engine, which is not in this release");
	}
}
