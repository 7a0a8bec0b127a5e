package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Told of each SQLException that a wrapped JDBC object's call raises, before the caller sees it.
 */
interface ErrorHandler {
    void handleException(SQLException e);
}
