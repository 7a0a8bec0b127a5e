/*
 * Holds a record lock obtained from its owning statement: the constructor acquires it through
 * convertBytes and fails when that returns null, and unlock releases it once through handleAck.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ErrorFactory;
import java.sql.SQLException;

class RecordLock {

  private StatementBase owner;
  private Object lockKey;
  private byte[] lockBytes;

  protected RecordLock(StatementBase owner, Object key, byte[]unrollKey) throws SQLException {
    Object acked = owner.convertBytes(key, unrollKey);
    if ( acked == null) {
       throw ErrorFactory.create("Failed to lock record "+
           ArrayOps.toHexString(unrollKey) + " because it has been locked by another process",
           721152);
    }
    this.owner = owner;
    this.lockKey = key;
    this.lockBytes = ArrayOps.copyOf(unrollKey);
  }

  /**
   * Clearing owner makes later calls, including the one from finalize, do nothing.
   */
  protected void unlock() throws SQLException {
    if (owner != null) {
      owner.handleAck(this.lockKey, this.lockBytes);
      owner = null;
    }
  }

  /**
   * A lock never unlocked is released at finalization, with any error ignored.
   */
  protected void finalize() {
    try {
      this.unlock();
    }
    catch (SQLException ex) {
    }
  }

}
