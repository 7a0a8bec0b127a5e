/*
 * Connection handle given out by a PooledXAConnection; it forwards work to whatever physical
 * connection the owner currently binds to it. While the global-transaction flag is set, local
 * commit, rollback and setAutoCommit are refused. Errors, and closes with batch set, are reported
 * back to the owner.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.SQLException;

public class ManagedConnection
    extends WrappedConnection
{
  private boolean globalTx = false;
  private boolean closed2=true;
  private PooledXAConnection owner;

  protected void handleError(SQLException ex){
    if(owner!=null) owner.fireConnectionError(ex);
  }

  /**
   * Resolves the physical connection again on each use, so a handle whose binding the owner has
   * dropped fails with an SQLException.
   */
  protected synchronized Connection getDelegate() throws
      SQLException {
    if(owner==null) throw SQLState.SQLException("Try to use a closed connection.",32768);
    Connection con=owner.bindConnection(this);
    if(con==null) throw SQLState.SQLException("Try to use a closed connection.",32768);
    return con;
  }

  public ManagedConnection(PooledXAConnection owner) {
    super(null);
    this.owner=owner;
  }

  public void commit() throws SQLException {
    if (globalTx)
      throw new SQLException(
          "commit: This connection is part of a global transaction");
    super.commit();
  }

  public void rollback() throws SQLException {
    if (globalTx)
      throw new SQLException(
          "collback: This connection is part of a global transaction");
    super.rollback();
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException{
    if (globalTx)
      throw new SQLException(
          "setAutoCommit: This connection is part of a global transaction");
    super.setAutoCommit(autoCommit);
  }

  protected void setGlobalTx(boolean value) {
    globalTx = value;
  }

  /**
   * Open local work is rolled back only outside a global transaction and with autocommit off.
   * Errors go to the owner, and closed is set in finally even if reporting fails.
   */
  protected void doClose(boolean batch) throws
      SQLException {
    if(!closed){
      try{
        try {
          if (!globalTx && !getAutoCommit())
            rollback();
        }
        catch (SQLException ex) {
          handleError(ex);
        }
        if(batch) handleError(null);
      }finally{
       closed=true;
      }
    }
  }

  public boolean isClosed() throws SQLException{
    return super.isClosed() || owner.bindConnection(this) == null;
  }
}
