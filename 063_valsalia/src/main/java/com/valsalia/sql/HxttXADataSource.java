package com.valsalia.sql;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * The data source of XA connections (missing from the first commit; HxttObjectFactory builds it
 * as an HxttDataSource): each XA connection opens its connections through this data source's
 * settings.
 */
public class HxttXADataSource extends HxttDataSource implements XADataSource {
    public XAConnection getXAConnection() throws SQLException {
        return new HxttXAConnection(this, null, null);
    }

    public XAConnection getXAConnection(String user, String password) throws SQLException {
        return new HxttXAConnection(this, user, password);
    }
}
