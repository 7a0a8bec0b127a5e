/*
 * Builds each entry as a LoadTask from the key, the hint cast to CachedFile, timeout, arg and
 * settings, and ignores old.
 */
package com.dorlafen.io;

import java.sql.SQLException;

class CacheEntryFactory
  implements EntryFactory
{
  @Override
  public Object create(String key, int arg, Object hint, int timeout, ConnectionSettings source, Object old)
    throws SQLException
  {
    return new LoadTask(key, (CachedFile)hint, timeout, arg, source);
  }
}
