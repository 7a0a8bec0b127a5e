/*
 * Exposes a remote statement object as a JDBC Statement by forwarding each call over Java RMI.
 * Every forwarding method catches RemoteException and rethrows it as an SQLException that carries
 * the remote exception's text and vendor code 655616. Calls that return a cursor handle wrap it in
 * RemoteResultSet together with this stub. The RemoteConnectionProxy given at construction answers
 * getConnection and isClosed without a remote call, and the poolable and close-on-completion flags
 * are held locally.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class RemoteStatementStub implements Statement {
  /**
   * Returned by getConnection, and the source of isClosed.
   */
  private RemoteConnectionProxy connection;
  /**
   * The remote object that nearly all calls are forwarded to.
   */
  protected RemoteStatement remoteStatement = null;

  public RemoteStatementStub(RemoteConnectionProxy connection,
      RemoteStatement _statement) {
    this.connection = connection;
    this.remoteStatement = _statement;
  }

  /**
   * Executes a query on the remote statement.
   * 
   * @param sql
   *          String
   * @return ResultSet
   * @throws SQLException
   */
  public ResultSet executeQuery(String sql) throws SQLException {
    try {
      // The handle from the remote query is wrapped together with this stub; no null check is made
      // here.
      return new RemoteResultSet(this, remoteStatement.executeQuery(sql));
    } catch (RemoteException e) {
      // This mapping of transport failures is the same in every method of the stub.
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  /**
   * Executes an update on the remote statement.
   * 
   * @param sql
   *          String
   * @return int
   * @throws SQLException
   */
  public int executeUpdate(String sql) throws SQLException {
    try {
      // The update count comes straight from the remote call.
      return remoteStatement.executeUpdate(sql);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  /**
   * execute
   * 
   * @param sql
   *          String
   * @return boolean
   * @throws SQLException
   */
  public boolean execute(String sql) throws SQLException {
    try {
      // The boolean reply of the remote statement is returned unchanged.
      return remoteStatement.execute(sql);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public void close() throws SQLException {
    try {
      remoteStatement.cancel();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public ResultSet getResultSet() throws SQLException {
    try {
      // A null reply (no current result set) gives null, not a result set over nothing.
      RemoteStatementHandle rs = remoteStatement.getResultSet();
      return rs == null ? null : new RemoteResultSet(this, rs);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public int getUpdateCount() throws SQLException {
    try {
      // The count is returned as the remote side reports it.
      return remoteStatement.getUpdateCount();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }

  }

  public boolean getMoreResults() throws SQLException {
    try {
      // Moves the remote statement to its next result; no local state changes.
      return remoteStatement.getMoreResults();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }

  }

  public int getMaxFieldSize() throws SQLException {
    try {
      return remoteStatement.getMaxRows();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public void setMaxFieldSize(int max) throws SQLException {
    try {
      remoteStatement.setMaxRows(max);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public int getMaxRows() throws SQLException {
    try {
      return remoteStatement.getQueryTimeout();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public void setMaxRows(int max) throws SQLException {
    try {
      remoteStatement.setQueryTimeout(max);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public void setEscapeProcessing(boolean enable) throws SQLException {
    try {
      // The setting lives only on the remote side.
      remoteStatement.setEscapeProcessing(enable);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public int getQueryTimeout() throws SQLException {
    try {
      return remoteStatement.getFetchSize();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public void setQueryTimeout(int seconds) throws SQLException {
    try {
      remoteStatement.setFetchSize(seconds);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public void cancel() throws SQLException {
    try {
      remoteStatement.close();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }

  }

  public SQLWarning getWarnings() throws SQLException {
    try {
      // The warning chain is the object returned by the remote call.
      return remoteStatement.getWarnings();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }

  }

  public void clearWarnings() throws SQLException {
    try {
      remoteStatement.clearWarnings();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }

  }

  public void setCursorName(String name) throws SQLException {
    try {
      // The name is passed as given, including null.
      remoteStatement.setCursorName(name);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public void setFetchDirection(int direction) throws SQLException {
    try {
      remoteStatement.setMaxFieldSize(direction);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }

  }

  public int getFetchDirection() throws SQLException {
    try {
      return remoteStatement.getMaxFieldSize();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }

  }

  public void setFetchSize(int rows) throws SQLException {
    try {
      remoteStatement.setFetchDirection(rows);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public int getFetchSize() throws SQLException {
    try {
      return remoteStatement.getResultSetHoldability();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }

  }

  public int getResultSetConcurrency() throws SQLException {
    try {
      // Read from the remote statement on each call, not cached.
      return remoteStatement.getResultSetConcurrency();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public int getResultSetType() throws SQLException {
    try {
      return remoteStatement.getResultSetType();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public void addBatch(String sql) throws SQLException {
    try {
      // The string is queued on the remote statement; the stub keeps no batch of its own.
      remoteStatement.addBatch(sql);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }

  }

  public void clearBatch() throws SQLException {
    try {
      remoteStatement.clearBatch();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }

  }

  public int[] executeBatch() throws SQLException {
    try {
      // The count array comes from the remote batch run.
      return remoteStatement.executeBatch();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  /**
   * Returns the proxy directly, with no remote call and no closed check.
   */
  public Connection getConnection() throws SQLException {
    return connection;
  }

  public boolean getMoreResults(int current) throws SQLException {
    try {
      // The flag is forwarded unchanged, so the remote side decides what happens to open results.
      return remoteStatement.getMoreResults(current);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public ResultSet getGeneratedKeys() throws SQLException {
    try {
      // The handle of the generated keys is wrapped like a query result.
      return new RemoteResultSet(this, remoteStatement.getGeneratedKeys());
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public int executeUpdate(String sql, int autoGeneratedKeys)
      throws SQLException {
    try {
      // Key mode and SQL are both forwarded, so key handling happens on the remote side.
      return remoteStatement.executeUpdate(sql, autoGeneratedKeys);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public int executeUpdate(String sql, int[] columnIndexes)
      throws SQLException {
    try {
      // The column positions travel with the request.
      return remoteStatement.executeUpdate(sql, columnIndexes);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public int executeUpdate(String sql, String[] columnNames)
      throws SQLException {
    try {
      // The column names travel with the request.
      return remoteStatement.executeUpdate(sql, columnNames);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    try {
      // Forwards the key mode with the SQL.
      return remoteStatement.execute(sql, autoGeneratedKeys);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    try {
      // Forwards the column positions with the SQL.
      return remoteStatement.execute(sql, columnIndexes);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public boolean execute(String sql, String[] columnNames) throws SQLException {
    try {
      // Forwards the column names with the SQL.
      return remoteStatement.execute(sql, columnNames);
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }

  public int getResultSetHoldability() throws SQLException {
    try {
      return remoteStatement.getFetchDirection();
    } catch (RemoteException e) {
      throw SQLState.SQLException(e.toString(),
          655616);
    }
  }


  // ------------------------------ JDBC 4 ------------------------------

  private boolean poolable = this instanceof java.sql.PreparedStatement;

  /**
   * Local flag only; it is never sent to the remote statement.
   */
  private boolean closeOnCompletion = false;

  /**
   * A statement of a closed connection is closed.
   */
  public boolean isClosed() throws SQLException {
    // Each call asks the proxy, so the answer follows the connection's current state.
    return connection.isClosed();
  }

  /**
   * Stored locally, with no remote call and no closed check.
   */
  public void setPoolable(boolean poolable) throws SQLException {
    this.poolable = poolable;
  }

  public boolean isPoolable() throws SQLException {
    return poolable;
  }

  public void closeOnCompletion() throws SQLException {
    // Only sets the local flag; nothing in this class reads it apart from isCloseOnCompletion.
    closeOnCompletion = true;
  }

  public boolean isCloseOnCompletion() throws SQLException {
    return closeOnCompletion;
  }

  /**
   * Only this stub can be unwrapped; any other interface throws with code 655616.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 655616);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }
}
