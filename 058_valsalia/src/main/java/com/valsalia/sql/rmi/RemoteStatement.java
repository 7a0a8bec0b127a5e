/*
 * Declares the remote form of a plain SQL statement: executing SQL text, batching, cancellation,
 * row and field limits, fetch settings and warnings. Each method is a remote call that can fail
 * with RemoteException or SQLException. Query results come back as RemoteResultSet and the owning
 * connection as RemoteConnection, while warnings arrive as a serialized SQLWarning copy.
 */
package com.valsalia.sql.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLWarning;

public abstract interface RemoteStatement
  extends Remote
{
  public abstract void addBatch(String sql)
    throws RemoteException, SQLException;
  
  public abstract void cancel()
    throws RemoteException, SQLException;
  
  public abstract void clearBatch()
    throws RemoteException, SQLException;
  
  public abstract void clearWarnings()
    throws RemoteException, SQLException;
  
  public abstract void close()
    throws RemoteException, SQLException;
  
  public abstract boolean execute(String sql)
    throws RemoteException, SQLException;
  
  /**
   * Returns an int array that reaches the caller as a serialized copy.
   */
  public abstract int[] executeBatch()
    throws RemoteException, SQLException;
  
  /**
   * Takes the SQL text as a String argument, and the query runs where the implementation lives.
   */
  public abstract RemoteResultSet executeQuery(String sql)
    throws RemoteException, SQLException;
  
  public abstract int executeUpdate(String sql)
    throws RemoteException, SQLException;
  
  public abstract RemoteConnection getConnection()
    throws RemoteException, SQLException;
  
  public abstract int getFetchDirection()
    throws RemoteException, SQLException;
  
  public abstract int getFetchSize()
    throws RemoteException, SQLException;
  
  public abstract int getMaxFieldSize()
    throws RemoteException, SQLException;
  
  public abstract int getMaxRows()
    throws RemoteException, SQLException;
  
  public abstract boolean getMoreResults()
    throws RemoteException, SQLException;
  
  public abstract int getQueryTimeout()
    throws RemoteException, SQLException;
  
  public abstract RemoteResultSet getResultSet()
    throws RemoteException, SQLException;
  
  public abstract int getResultSetConcurrency()
    throws RemoteException, SQLException;
  
  public abstract int getResultSetType()
    throws RemoteException, SQLException;
  
  public abstract int getUpdateCount()
    throws RemoteException, SQLException;
  
  /**
   * Because the warning chain is returned as a copy, warnings added later on the server do not
   * appear in a chain the caller already holds.
   */
  public abstract SQLWarning getWarnings()
    throws RemoteException, SQLException;
  
  public abstract void setCursorName(String name)
    throws RemoteException, SQLException;
  
  public abstract void setEscapeProcessing(boolean enable)
    throws RemoteException, SQLException;
  
  public abstract void setFetchDirection(int direction)
    throws RemoteException, SQLException;
  
  /**
   * The int arguments of the setters from here down are not range-checked by the interface, so any
   * rejection comes from the implementation.
   */
  public abstract void setFetchSize(int rows)
    throws RemoteException, SQLException;
  
  public abstract void setMaxFieldSize(int max)
    throws RemoteException, SQLException;
  
  public abstract void setMaxRows(int max)
    throws RemoteException, SQLException;
  
  /**
   * seconds is a plain int count and, like the other setters, is checked only by the
   * implementation.
   */
  public abstract void setQueryTimeout(int seconds)
    throws RemoteException, SQLException;
}
