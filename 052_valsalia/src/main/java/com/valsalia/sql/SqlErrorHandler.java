package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Receives each SQLException that a statement wrapper or its parameter metadata wrapper meets,
 * before the wrapper rethrows it. The application hands it in to PreparedStatementWrapper.
 */
public interface SqlErrorHandler {
    void handle(SQLException e);
}
