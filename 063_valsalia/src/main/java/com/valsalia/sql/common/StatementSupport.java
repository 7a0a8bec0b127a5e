/*
 * Adds what a statement exposes to the connection-info contract: query info, URL, host, database,
 * user and schema names, open state, reset, the current result set and batch parameters.
 */
package com.valsalia.sql.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public interface StatementSupport extends InfoHolder {
    public QueryInfo getQueryInfo();

    public String getUrl();

    public String getHostName();

    public String getDatabaseName();

    public String getUserName();

    public String getSchema();

    public boolean isOpen();

    public void reset() throws SQLException;

    public ResultSet getResultSet() throws SQLException;

    public void setBatchParams(Vector v) throws SQLException;
}
