/*
 * Holds a row lock taken in the constructor through Connection.tryLock, and throws an SQLException
 * when tryLock returns null. release unlocks once and then clears table, so any later call,
 * including the one from finalize, does nothing.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class RowLock {
  private Connection table;
  private Object key;
  private Object lockId;

  protected RowLock(Connection table, Object key, Object reference)
      throws SQLException {
    if (table.tryLock(key, reference) == null) {
      throw com.dorlafen.global.SqlExceptions.create (
          "Failed to lock row " + ValueConverter.toText(reference) + " because it has been locked by another process",
          721152);
    }
    this.table = table;
    this.key = key;
    this.lockId = ValueConverter.toJavaObject(reference);
  }

  protected void release() throws SQLException {
    if (table != null) {
      table.unlock(key, lockId);
      table = null;
    }
  }

  @Override
  protected void finalize() {
    try {
      release();
    }
    catch (SQLException ex) {}
  }
}
