package com.valsalia.sql.remote;

import com.valsalia.global.ExceptionUtil;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Adapts a RemoteStatement to the JDBC Statement interface. Each method forwards its arguments
 * unchanged and rethrows a RemoteException as an SQLException with code 655616, the same code
 * ResultSetMetaDataWrapper uses. Update counts, flags and batch results pass through exactly as
 * the remote call returned them.
 */
public class RemoteStatementWrapper implements Statement {

  protected RemoteStatement remoteStatement = null;
  /**
   * Held only so getConnection can answer locally. No method here sends anything through it.
   */
  private RemoteConnection connection;

  /**
   * Neither argument is checked for null. A null statement only fails when a method first uses it.
   */
  public RemoteStatementWrapper(RemoteConnection connection, RemoteStatement statement) {
    this.connection = connection;
    this.remoteStatement = statement;
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    try {
      // The remote result is wrapped with this wrapper as its statement, so the ResultSetImpl can
      // refer back to it. getResultSet and getGeneratedKeys wrap their results the same way.
      return new ResultSetImpl(this, remoteStatement.executeQuery(sql));
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int executeUpdate(String sql) throws SQLException {
    try {
      return remoteStatement.executeUpdate(sql);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public boolean execute(String sql) throws SQLException {
    try {
      return remoteStatement.execute(sql);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void close() throws SQLException {
    try {
      // Only the remote statement is closed. This wrapper keeps its references and has no local
      // state to reset.
      remoteStatement.close();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public ResultSet getResultSet() throws SQLException {
    try {
      return new ResultSetImpl(this, remoteStatement.getResultSet());
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int getUpdateCount() throws SQLException {
    try {
      return remoteStatement.getUpdateCount();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public boolean getMoreResults() throws SQLException {
    try {
      return remoteStatement.getMoreResults();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int getMaxFieldSize() throws SQLException {
    try {
      return remoteStatement.getMaxFieldSize();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void setMaxFieldSize(int max) throws SQLException {
    try {
      remoteStatement.setMaxFieldSize(max);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int getMaxRows() throws SQLException {
    try {
      return remoteStatement.getMaxRows();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void setMaxRows(int max) throws SQLException {
    try {
      remoteStatement.setMaxRows(max);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void setEscapeProcessing(boolean enable) throws SQLException {
    try {
      remoteStatement.setEscapeProcessing(enable);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int getQueryTimeout() throws SQLException {
    try {
      return remoteStatement.getQueryTimeout();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void setQueryTimeout(int seconds) throws SQLException {
    try {
      remoteStatement.setQueryTimeout(seconds);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void cancel() throws SQLException {
    try {
      remoteStatement.cancel();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public SQLWarning getWarnings() throws SQLException {
    try {
      return remoteStatement.getWarnings();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void clearWarnings() throws SQLException {
    try {
      remoteStatement.clearWarnings();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void setCursorName(String name) throws SQLException {
    try {
      remoteStatement.setCursorName(name);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void setFetchDirection(int direction) throws SQLException {
    try {
      remoteStatement.setFetchDirection(direction);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int getFetchDirection() throws SQLException {
    try {
      return remoteStatement.getFetchDirection();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void setFetchSize(int rows) throws SQLException {
    try {
      remoteStatement.setFetchSize(rows);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int getFetchSize() throws SQLException {
    try {
      return remoteStatement.getFetchSize();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int getResultSetConcurrency() throws SQLException {
    try {
      return remoteStatement.getResultSetConcurrency();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int getResultSetType() throws SQLException {
    try {
      return remoteStatement.getResultSetType();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void addBatch(String sql) throws SQLException {
    try {
      remoteStatement.addBatch(sql);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public void clearBatch() throws SQLException {
    try {
      remoteStatement.clearBatch();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int[] executeBatch() throws SQLException {
    try {
      // The int[] of update counts is returned as received, with no local copy or check.
      return remoteStatement.executeBatch();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public Connection getConnection() throws SQLException {
    // The one method that makes no remote call, so it never raises the converted SQLException.
    return connection;
  }

  public boolean getMoreResults(int current) throws SQLException {
    try {
      // current is passed through untouched. Its allowed values are the JDBC Statement constants
      // for handling the current result.
      return remoteStatement.getMoreResults(current);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public ResultSet getGeneratedKeys() throws SQLException {
    try {
      return new ResultSetImpl(this, remoteStatement.getGeneratedKeys());
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    try {
      return remoteStatement.executeUpdate(sql, autoGeneratedKeys);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    try {
      return remoteStatement.executeUpdate(sql, columnIndexes);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    try {
      return remoteStatement.executeUpdate(sql, columnNames);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    try {
      return remoteStatement.execute(sql, autoGeneratedKeys);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    try {
      return remoteStatement.execute(sql, columnIndexes);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public boolean execute(String sql, String[] columnNames) throws SQLException {
    try {
      return remoteStatement.execute(sql, columnNames);
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }

  public int getResultSetHoldability() throws SQLException {
    try {
      return remoteStatement.getResultSetHoldability();
    }
    catch (RemoteException ex) {
      throw ExceptionUtil.toSQLException(ex, 655616);
    }
  }
}
