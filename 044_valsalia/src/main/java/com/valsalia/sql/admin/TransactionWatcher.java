package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionEntry;

import java.sql.SQLException;

/**
 * Finds the service a connection's events belong to.
 */
public interface TransactionWatcher {
  ConnectionEntry findService(String url) throws SQLException;
}
