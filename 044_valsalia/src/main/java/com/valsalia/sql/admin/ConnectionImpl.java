/*
 * A session that adds a display name and a closed flag to its base. The first close reports event
 * 201 to its parent callback, with itself as the carrier; later close calls do nothing.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.sql.common.SessionBase;
import com.valsalia.sql.common.TransactionCallback;

import java.sql.SQLException;
import java.util.Vector;

class ConnectionImpl extends SessionBase {
  private String name;
  private boolean closed = false;

  public ConnectionImpl(int sn,int handleType,ConnectionConfig dpc,TransactionCallback parent) {
    super(sn,handleType,dpc,parent);
  }


  public String getSourceText() {
    // A name that was never set reads as an empty string, so callers need no null check.
    return this.name == null ? "" : this.name;
  }

  protected void setName(String value) {
    name = value;
  }

  public boolean isClosed() throws SQLException {
    return closed;
  }

  public void close() throws SQLException {
    if (closed)
      return;
    // The flag is set before the parent is notified, so a close call made from inside the event
    // 201 handling returns at once instead of reporting again.
    closed = true;
    if (parent != null) {
      // 201: this connection has been closed
      doTransaction(201,this);
    }
  }

  public void collectTransactions(Vector v) {

  }


}
