package com.valsalia.sql.access;

import java.sql.SQLException;

import com.valsalia.concurrent.SharedFile;

/**
 * Usage map with an additional lookup table.
 */
class CachedUsageMap extends UsageMap {

  com.dorlafen.global.IntHashTable pageLookup;

  int lastPage;
  
  /**
   * Decodes the same reference as UsageMap, then creates pageLookup with the argument 499 and sets
   * lastPage to 0.
   */
  protected CachedUsageMap(byte[] fetchPage, int offset, AccessDatabaseFile db, SharedFile cb) throws SQLException {
    super(fetchPage,offset,db,cb);
    pageLookup = new com.dorlafen.global.IntHashTable(499);
    lastPage = 0;
  }
}
