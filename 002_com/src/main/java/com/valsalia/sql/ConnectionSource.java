package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Where a LogicalConnection takes its physical connection from, and tells its errors to.
 */
public interface ConnectionSource {
    /** The physical connection for this logical one; null once it is closed. */
    Connection getConnection(LogicalConnection logical) throws SQLException;

    void onError(SQLException cause);
}
