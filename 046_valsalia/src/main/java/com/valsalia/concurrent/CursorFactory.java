package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens the shared object (an open table) that an ObjectPool keeps under a key.
 */
public interface CursorFactory {
  /**
   * @param connKey the pool key
   * @param concurrencyMode the store mode its files are opened in
   * @param affile what the object is opened on (for a table: its file, format and database)
   * @param openOptions the open (cursor) type
   * @param settings open settings
   * @param dir the definition registered for the key, or null
   * @return the opened object, or null when nothing can be opened (no definition known)
   */
  Object createCursor(String connKey, int concurrencyMode, Object affile, int openOptions,
                      OpenContext settings, Object dir) throws SQLException;
}
