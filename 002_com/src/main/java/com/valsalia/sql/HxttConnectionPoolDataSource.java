package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * A data source of pooled connections: each HxttPooledConnection holds one physical connection
 * that this source opens.
 */
public class HxttConnectionPoolDataSource extends HxttDataSource implements ConnectionPoolDataSource {
    public PooledConnection getPooledConnection() throws SQLException {
        return getPooledConnection(getUsername(), getPassword());
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        return new HxttPooledConnection(this, user, password);
    }

    protected Connection getPhysicalConnection(String user, String password) throws SQLException {
        return getConnection(user, password);
    }
}
