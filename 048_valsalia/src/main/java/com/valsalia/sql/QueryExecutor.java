/*
 * Contract for resolving names to indexes and for running parameterised statements for a boolean
 * or a single value.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract interface QueryExecutor {
    int resolveIndex(String name)
            throws SQLException;

    int findIndex(String name);

    boolean execute(String statement, Object[] params)
            throws SQLException;

    Object executeScalar(String statement, Object[] params)
            throws SQLException;
}
