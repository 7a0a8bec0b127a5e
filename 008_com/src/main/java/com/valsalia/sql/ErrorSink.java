package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Told of each error a wrapped ParameterMetaData throws, before the error goes on to the caller.
 */
interface ErrorSink {
    void handle(SQLException e);
}
