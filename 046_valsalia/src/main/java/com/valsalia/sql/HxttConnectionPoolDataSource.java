package com.valsalia.sql;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Reference;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * The data source that connection pools ask for pooled connections; each one opens its physical
 * connections with this source's settings.
 */
public class HxttConnectionPoolDataSource extends HxttDataSource implements ConnectionPoolDataSource {

	public HxttConnectionPoolDataSource() {
	}

	public HxttConnectionPoolDataSource(Reference ref) throws Exception {
		super(ref);
	}

	public HxttConnectionPoolDataSource(Properties properties) throws Exception {
		super(properties);
	}

	public PooledConnection getPooledConnection() throws SQLException {
		return getPooledConnection(getUser(), getPassword());
	}

	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		return new HxttPooledConnection(this, user, password);
	}
}
