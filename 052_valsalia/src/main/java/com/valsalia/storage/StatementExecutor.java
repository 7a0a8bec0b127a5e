package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Executes SQL statements.
 */
public interface StatementExecutor {

    /**
     * Executes a SQL statement.
     *
     * @param sql     the SQL statement
     * @param type    the statement type
     * @param conn    the connection object
     * @param method  the execute method
     * @param config  the driver config
     * @param timeout the timeout
     * @return the result of the execution
     */
    public Object execute(String sql, int type, Object conn, int method, DriverConfig config, Object timeout) throws SQLException;
}
