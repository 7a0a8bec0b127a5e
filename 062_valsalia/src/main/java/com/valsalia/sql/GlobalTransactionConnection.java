/*
 * Wraps a connection borrowed from a PooledXAConnection and refuses local transaction control
 * while it takes part in a global transaction. setGlobalTx switches that mode. While it is on,
 * commit, rollback and setAutoCommit throw SQLException; otherwise they defer to ErrorHandler.
 * Errors are forwarded to the connector, and openConnection borrows the physical connection from
 * it on every call.
 */
package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class GlobalTransactionConnection extends ErrorHandler {

  /**
   * While true, local commit, rollback and auto-commit changes are refused.
   */
  private boolean globalTx = false;
  private boolean valid = true;
  private PooledXAConnection connector;

  protected void handleError(SQLException evt) {
    if (connector != null) {
      connector.handleError(evt);
    }
  }

  /**
   * Synchronized, so borrowing happens one call at a time per wrapper. A null connector and a null
   * borrowed connection both raise the same closed-connection error.
   */
  protected synchronized Connection openConnection() throws SQLException {
    if (connector == null) {
      throw ErrorFactory.create("Try to use a closed connection." , 32768);
    } else {
        Connection c = connector.borrowConnection(this);

        if (c == null) {
            throw ErrorFactory.create("Try to use a closed connection." , 32768);
        } else {
            return c;
        }
    }
}

  public GlobalTransactionConnection(ConnectionEventSupport connectionEvent, PooledXAConnection connector) {
    super(connectionEvent, null);
    this.connector = connector;

  }
  

  public void commit() throws SQLException {
    if(globalTx){
        throw new SQLException("commit: This connection is part of a global transaction");
    }else{
        super.commit();
    }
}

  public void rollback() throws SQLException {
    if(globalTx){
        throw new SQLException("collback: This connection is part of a global transaction");
    }else{
        super.rollback();
    }
}

  public void setAutoCommit(boolean autoCommit) throws SQLException {
   if(globalTx){
       throw new SQLException("setAutoCommit: This connection is part of a global transaction");
   }else{
       super.setAutoCommit(autoCommit);
   }
}

   protected void setGlobalTx(boolean value){
    globalTx = value;
}

   /**
    * Rolls back pending work only when there is no global transaction and auto-commit is off, and
    * sends any failure to handleError. On fail-over it notifies the connector with null. The
    * finally block sets closed even on that early return or on a thrown error.
    */
   protected void closeConnection(boolean isFailOver) throws SQLException {
	    if (!closed){
	      try
	      {
	        // roll back pending local work outside a global transaction
	        try
	        {
	          if(!globalTx&&!this.getAutoCommit())
	          {
	            rollback();
	          }
	        }
	        catch (SQLException e)
	        {
	          this.handleError(e);
	        }
	        if(isFailOver){
	          handleError(null);
	          return;
	        }

	      }
	      finally
	      {
	        closed=true;
	      }
	    }
	  }

  /**
   * Reports closed when the superclass does, or when the connector returns no connection for this
   * wrapper.
   */
  public boolean isClosed() throws SQLException {
    boolean isClosed = super.isClosed();
    if (isClosed) {
      return true;
    } else {
        Object conn_ = connector.borrowConnection(this);
      if (conn_ == null) {
        return true;
      } else {
        return false;
      }
    }
  }
}
