package com.valsalia.sql.admin;

import com.valsalia.sql.common.Connection2;

import java.sql.SQLException;

/**
 * Finds the service a connection's events belong to.
 */
public interface TransactionWatcher {
  Connection2 findService(String url) throws SQLException;
}
