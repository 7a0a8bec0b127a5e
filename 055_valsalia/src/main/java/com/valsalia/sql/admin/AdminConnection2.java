/*
 * Connection subclass that keeps its own closed flag. Closing it marks it closed and, when it has
 * an owner, passes transaction code 201 with itself to the base class.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.common.TransactionCallback;

import java.sql.SQLException;
import java.util.Vector;

class AdminConnection2 extends ConnectionBase {
  private boolean closed = false;
  public AdminConnection2(int size, int timeout, ConnectionConfig config,TransactionCallback callback) {
    super(size, timeout, config,callback);
  }
  public boolean isClosed() throws SQLException {
    return closed;
  }
  public void close() throws SQLException {
    // A repeated close returns here, so the owner is told at most once.
    if (closed) return;
    closed = true;
    if (owner != null)
      doTransaction(201,this);
  }
  protected void setLabel(String label){
    super.setLabel(label);
  }
  /**
   * Adds nothing to the given vector.
   */
  public void fillAllStatements(Vector allStatements){}
}
