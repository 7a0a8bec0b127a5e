/*
 * Exposes a named result source: its lock path, query text, active state, a ResultSet and a close
 * operation.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ResourcePath;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultHandle {

    String getName();

    ResourcePath getLockHandle();

    String getQueryText();

    boolean isActive();

    void close() throws SQLException;

    ResultSet getResultSet() throws SQLException;
}
