package com.valsalia.sql;

import java.sql.SQLException;

public class BinaryLob
    extends BinaryPair {
  public CachedResultSet owner;

  public byte[] data = null;

  public void rollback(boolean flag) throws SQLException {
     this.owner.getHandler().finish(this, flag);
  }

  /**
   * Writes through the handle once and then drops the handle, so later calls write nothing.
   */
  public void commit() throws SQLException {
    if (this.handle != null) {
       this.owner.getHandler().write(this.data, this.handle);
      this.handle = null;
    }
  }

  public void release() throws SQLException {
    this.owner.getHandler().free(this);
  }

  public BinaryLob(CachedResultSet owner,
            com.valsalia.concurrent.ResourceHandle handle,
            int begin, byte[] val, byte[] pe, byte[] h, int hash,
            int kind, String name) {
    this.owner = owner;
    this.handle = handle;
    this.offset = begin;
    this.data = com.valsalia.collect.ArrayOps.copy(val);
    this.firstBytes = pe;
    this.secondBytes = h;
    this.hash = hash;
    // Stored type is kind plus 2000; kind 4 gives 2004.
    this.type = kind + 2000;
    this.name = name;
  }
}
