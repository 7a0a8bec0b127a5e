package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import javax.naming.Reference;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * A data source of pooled connections: each hands out one logical connection at a time over a
 * physical connection of its own.
 */
public class HxttConnectionPoolDataSource extends HxttDataSource implements ConnectionPoolDataSource {
    private static final long serialVersionUID = 1L;

    public HxttConnectionPoolDataSource() {
    }

    public HxttConnectionPoolDataSource(Reference reference) throws Exception {
        super(reference);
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

    /** A new physical connection for a pooled connection. */
    protected Connection getPhysicalConnection(String user, String password) throws SQLException {
        return getConnection(user, password);
    }
}
