/*
 * A PooledStatement that can also hand back its current ResultSet.
 */
package com.dorlafen.msg;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract interface ResultProvider extends PooledStatement {
    public abstract ResultSet getResultSet() throws SQLException;
}
