package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Makes the shared table that a pool hands out for a table key.
 */
public interface CursorFactory {
  /**
   * Returns the table, or null when there is no known structure for it. filterOptions carries what
   * the caller passed to the pool; schema is a known definition of the table, or null.
   */
  Object createCursor(String tableName, int access, Object filterOptions, int cursorType, ConnectionInfo par, Object schema) throws SQLException;
}
