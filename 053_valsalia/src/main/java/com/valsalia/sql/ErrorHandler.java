package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Told of every SQLException a delegating statement, result set or parameter metadata meets,
 * before the exception goes on to the caller unchanged. source is the object the failed call went
 * through. Whoever wraps a statement hands one in.
 */
public interface ErrorHandler {
  void handle(Object source, SQLException e);
}
