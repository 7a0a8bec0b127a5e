/*
 * Builds an AccessDatabaseFile for each cursor request, passing the url, buffer size, mode and
 * store config through to it.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.CursorCreator;
import com.dorlafen.concurrent.DataSource;
import com.dorlafen.concurrent.StoreConfig;

import java.sql.SQLException;

// factory class for creating AccessDatabaseFile objects
class CursorFactory implements CursorCreator {

 /**
  * The connection argument must be a DataSource, or the cast throws a ClassCastException.
  */
 public Object createCursor(String url, int mode, Object con, int bufferSize, StoreConfig config, Object extra) throws SQLException {
  return new AccessDatabaseFile(url, (DataSource) con, bufferSize, mode, config);

 }
}
