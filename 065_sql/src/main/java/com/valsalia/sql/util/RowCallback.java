package com.valsalia.sql.util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Receives each row of a query that SqlExecutor runs.
 */
public interface RowCallback {
    void onRow(ResultSet row) throws SQLException;
}
