package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Reference;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * The driver's ConnectionPoolDataSource: each pooled connection opens its physical connections
 * through this data source's settings.
 */
public class HxttConnectionPoolDataSource extends HxttDataSource implements ConnectionPoolDataSource {
    public HxttConnectionPoolDataSource() {
    }

    public HxttConnectionPoolDataSource(Reference ref) throws Exception {
        super(ref);
    }

    public HxttConnectionPoolDataSource(Properties props) throws Exception {
        super(props);
    }

    public PooledConnection getPooledConnection() throws SQLException {
        return getPooledConnection(getUsername(), getPassword());
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        return new HxttPooledConnection(this, user, password);
    }

    /**
     * A physical connection for a pooled connection.
     */
    protected Connection openConnection(String user, String password) throws SQLException {
        return getConnection(user, password);
    }
}
