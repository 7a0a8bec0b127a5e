package com.valsalia.data.export.resultset;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A source table that hands over its own open result set instead of being queried.
 */
public interface ResultSetSource {

    ResultSet getResultSet() throws SQLException;
}
