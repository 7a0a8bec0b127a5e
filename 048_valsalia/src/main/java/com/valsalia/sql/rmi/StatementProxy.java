/*
 * Presents a remote statement to callers as a plain java.sql.Statement. Each JDBC call is
 * forwarded to the RemoteStatement stub given to the constructor, and a RemoteException is
 * rethrown as SQLException with the remote exception's text and one fixed code. Remote results are
 * wrapped on the way back: result sets in RmiResultSetClient and the connection in
 * ClientConnection. Plain values return as received. The JDBC 4 methods at the end answer locally
 * without calling the server.
 */
package com.valsalia.sql.rmi;

import com.valsalia.global.SQLState;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Keeps no JDBC state of its own except the closed flag. Every other answer comes from the server
 * on each call, so even a simple getter costs a network round trip.
 */
public class StatementProxy implements Statement
{
    /**
     * Set only by the constructor. A null stub would make each forwarding method throw
     * NullPointerException instead of SQLException.
     */
    private RemoteStatement remoteStatement = null;

    public StatementProxy(RemoteStatement statement)
    {
        remoteStatement = statement;
    }

    /**
     * The SQL text is forwarded unchanged, with no local parsing; escape processing is likewise
     * left to the server through setEscapeProcessing.
     */
    public ResultSet executeQuery(String s) throws SQLException
    {
        try
        {
            // Each call builds a new RmiResultSetClient around the remote result set, so two
            // queries yield two distinct local wrappers.
            return new RmiResultSetClient(remoteStatement.executeQuery(s));
        }
        catch(RemoteException rme) { throw SQLState.SQLException(rme.toString(), 655616); }
    }

    public int executeUpdate(String s)
        throws SQLException
  {try
    {return remoteStatement.executeUpdate(s);}
    catch (RemoteException rme)
    { throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

    public boolean execute(String s) throws SQLException
    {
        try
        {
            return remoteStatement.execute(s);
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void close() throws SQLException
    {
        try
        {
            remoteStatement.close();
            // The flag is set only after the server call returns. If the remote close fails with a
            // RemoteException, isClosed keeps returning false.
            closed = true;
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public ResultSet getResultSet() throws SQLException
    {
        try
        {
            RemoteResultSet result = remoteStatement.getResultSet();
            // A null from the server is returned as null rather than wrapped. This matches
            // Statement.getResultSet, which returns null when the current result is an update
            // count or there are no more results.
            return result == null ? null : new RmiResultSetClient(result);
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public int getUpdateCount() throws SQLException
    {
        try
        {
            return remoteStatement.getUpdateCount();
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public boolean getMoreResults() throws SQLException
    {
        try
        {
            return remoteStatement.getMoreResults();
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public int getMaxFieldSize() throws SQLException
    {
        try
        {
            return remoteStatement.getMaxFieldSize();
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setMaxFieldSize(int i) throws SQLException
    {
        try
        {
            remoteStatement.setMaxFieldSize(i);
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public int getMaxRows() throws SQLException
    {
        try
        {
            return remoteStatement.getMaxRows();
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setMaxRows(int i) throws SQLException
    {
        try
        {
            remoteStatement.setMaxRows(i);
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setEscapeProcessing(boolean flag) throws SQLException
    {
        try
        {
            remoteStatement.setEscapeProcessing(flag);
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public int getQueryTimeout() throws SQLException
    {
        try
        {
            return remoteStatement.getQueryTimeout();
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setQueryTimeout(int i) throws SQLException
    {
        try
        {
            remoteStatement.setQueryTimeout(i);
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    /**
     * Cancel goes out as its own remote call on the same stub as the statement being cancelled.
     */
    public void cancel() throws SQLException
    {
        try
        {
            remoteStatement.cancel();
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public SQLWarning getWarnings() throws SQLException
    {
        try
        {
            return remoteStatement.getWarnings();
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void clearWarnings() throws SQLException
    {
        try
        {
            remoteStatement.clearWarnings();
        }
        catch(RemoteException rme)
        {
            throw SQLState.SQLException(rme.toString(), 655616);
        }
    }

    public void setCursorName(String s)
        throws SQLException
  {try
    {remoteStatement.setCursorName(s);}
    catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public void setFetchDirection(int i) throws SQLException { try {
      remoteStatement.setFetchDirection(i);
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public int getFetchDirection() throws SQLException { try {
      return remoteStatement.getFetchDirection();
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public void setFetchSize(int i) throws SQLException { try {
      remoteStatement.setFetchSize(i);
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public int getFetchSize() throws SQLException { try {
      return remoteStatement.getFetchSize();
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public int getResultSetConcurrency() throws SQLException { try {
      return remoteStatement.getResultSetConcurrency();
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public int getResultSetType() throws SQLException { try {
      return remoteStatement.getResultSetType();
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  /**
   * The proxy keeps no batch list. Each addBatch forwards one SQL string, and clearBatch and
   * executeBatch act on what the remote statement holds.
   */
  public void addBatch(String s) throws SQLException { try {
      remoteStatement.addBatch(s);
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public void clearBatch() throws SQLException { try {
      remoteStatement.clearBatch();
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public int[] executeBatch() throws SQLException {
    try {
      return remoteStatement.executeBatch();
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public Connection getConnection()
    throws SQLException
  {try
    {return new ClientConnection(remoteStatement.getConnection());}
    catch (RemoteException rme) {throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public boolean getMoreResults(int i) throws SQLException {
    try {
      return remoteStatement.getMoreResults(i);
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public ResultSet getGeneratedKeys() throws SQLException {
    try {
      // Generated keys are wrapped the same way as query results.
      return new RmiResultSetClient(remoteStatement.getGeneratedKeys());
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public int executeUpdate(String s, int i) throws SQLException {
    try {
      return remoteStatement.executeUpdate(s, i);
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public int executeUpdate(String s, int[] ai) throws SQLException {
    try {
      return remoteStatement.executeUpdate(s, ai);
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public int executeUpdate(String s, String[] as) throws SQLException {
    try {
      return remoteStatement.executeUpdate(s, as);
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public boolean execute(String s, int i) throws SQLException {
    try {
      return remoteStatement.execute(s, i);
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public boolean execute(String s, int[] ai) throws SQLException {
    try {
      return remoteStatement.execute(s, ai);
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public boolean execute(String s, String[] as) throws SQLException {
    try {
      return remoteStatement.execute(s, as);
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

  public int getResultSetHoldability() throws SQLException { try {
      return remoteStatement.getResultSetHoldability();
    } catch (RemoteException rme) {
      throw SQLState.SQLException(rme.toString(), 655616);
    }
  }

    /** True once close has gone through to the server. */
    public boolean isClosed() throws java.sql.SQLException {
        // Reads only the local flag and makes no remote call, so it reflects only closes done
        // through this proxy.
        return closed;
    }

    /**
     * Starts false and is written only by close.
     */
    private boolean closed;

    public boolean isPoolable() throws java.sql.SQLException {
        // Always false, in line with setPoolable ignoring its argument.
        return false;
    }

    public boolean isCloseOnCompletion() throws java.sql.SQLException {
        return false;
    }

    /** Only a hint; remote statements are not pooled. */
    public void setPoolable(boolean poolable) throws java.sql.SQLException {
    }

    /**
     * Not supported, so isCloseOnCompletion always reports false.
     */
    public void closeOnCompletion() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("closeOnCompletion");
    }

    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        // Only types this proxy itself implements qualify. The remote stub is never handed out,
        // and any other interface gets an SQLException.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new java.sql.SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        // Agrees with unwrap: true exactly when unwrap would return instead of throwing.
        return iface.isInstance(this);
    }
}
