package com.valsalia.sql;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * The pooling data source: each pooled connection opens its physical connection through this
 * data source's settings.
 */
public class HxttConnectionPoolDataSource extends HxttDataSource implements ConnectionPoolDataSource {

	public HxttConnectionPoolDataSource() {
	}

	public PooledConnection getPooledConnection() throws SQLException {
		return getPooledConnection(getUser(), getPassword());
	}

	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		return new HxttPooledConnection(this, user, password);
	}
}
