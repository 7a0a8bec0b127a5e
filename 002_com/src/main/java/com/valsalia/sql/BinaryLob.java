/*
 * Wraps a binary record change for a cached result set and forwards rollback, commit and release
 * to the owner's handler. Construction copies the given bytes into data and stores the lock
 * handle. Commit passes both to the handler to release the lock and then clears the handle, so a
 * second commit does nothing.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BinaryLob
    extends BinaryPair {
  public CachedResultSet owner;

  public byte[] data = null;

  public void rollback(boolean flag) throws SQLException {
     this.owner.getHandler().setRecordState(this, flag);
  }

  public void commit() throws SQLException {
    if (this.handle != null) {
       this.owner.getHandler().releaseLock(this.data, this.handle);
      this.handle = null;
    }
  }

  public void release() throws SQLException {
    this.owner.getHandler().writeRecord(this);
  }

  public BinaryLob(CachedResultSet owner,
            com.valsalia.concurrent.ResourceHandle handle,
            int begin, byte[] val, byte[] pe, byte[] h, int hash,
            int kind, String name) {
    this.owner = owner;
    this.handle = handle;
    this.opType = begin;
    this.data = com.valsalia.collect.ArrayOps.copy(val);
    this.firstBytes = pe;
    this.secondBytes = h;
    this.contextId = hash;
    // The lock wait is 2000 ms more than given, as a RecordChange's; 4 gives 2004.
    this.timeout = kind + 2000;
    this.encoding = name;
  }
}
