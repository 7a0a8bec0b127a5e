package com.valsalia.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Wraps a Statement and forwards every call to it. A failed call is reported to the error handler
 * and the SQLException is rethrown unchanged; result sets come back wrapped with this statement as
 * their owner. Written from its subclass DelegatingPreparedStatement.
 */
public class BaseStatement implements Statement {

  /** The wrapped statement. */
  protected Statement statement;

  protected ErrorHandler errorHandler;

  public BaseStatement(Statement statement, ErrorHandler errorHandler) {
    this.statement = statement;
    this.errorHandler = errorHandler;
  }

  /** Reports a failed call with the wrapped statement as its source. */
  protected void reportError(SQLException e) {
    errorHandler.handle(statement, e);
  }

  /** Reports a failed execution with this wrapper as its source. */
  protected void handleError(SQLException e) {
    errorHandler.handle(this, e);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    try {
      return statement.unwrap(iface);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public Connection getConnection() throws SQLException {
    try {
      return statement.getConnection();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public ResultSet executeQuery(String x) throws SQLException {
    try {
      ResultSet r = statement.executeQuery(x);
      return r == null ? null : new DelegatingResultSet(r, errorHandler, this);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public ResultSet getGeneratedKeys() throws SQLException {
    try {
      ResultSet r = statement.getGeneratedKeys();
      return r == null ? null : new DelegatingResultSet(r, errorHandler, this);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public ResultSet getResultSet() throws SQLException {
    try {
      ResultSet r = statement.getResultSet();
      return r == null ? null : new DelegatingResultSet(r, errorHandler, this);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public SQLWarning getWarnings() throws SQLException {
    try {
      return statement.getWarnings();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean execute(String p1, String[] p2) throws SQLException {
    try {
      return statement.execute(p1, p2);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public boolean execute(String p1, int p2) throws SQLException {
    try {
      return statement.execute(p1, p2);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public boolean execute(String p1, int[] p2) throws SQLException {
    try {
      return statement.execute(p1, p2);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public boolean execute(String x) throws SQLException {
    try {
      return statement.execute(x);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public boolean getMoreResults() throws SQLException {
    try {
      return statement.getMoreResults();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean getMoreResults(int x) throws SQLException {
    try {
      return statement.getMoreResults(x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isCloseOnCompletion() throws SQLException {
    try {
      return statement.isCloseOnCompletion();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isClosed() throws SQLException {
    try {
      return statement.isClosed();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isPoolable() throws SQLException {
    try {
      return statement.isPoolable();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    try {
      return statement.isWrapperFor(iface);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int executeUpdate(String p1, String[] p2) throws SQLException {
    try {
      return statement.executeUpdate(p1, p2);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public int executeUpdate(String p1, int p2) throws SQLException {
    try {
      return statement.executeUpdate(p1, p2);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public int executeUpdate(String p1, int[] p2) throws SQLException {
    try {
      return statement.executeUpdate(p1, p2);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public int executeUpdate(String x) throws SQLException {
    try {
      return statement.executeUpdate(x);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public int getFetchDirection() throws SQLException {
    try {
      return statement.getFetchDirection();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getFetchSize() throws SQLException {
    try {
      return statement.getFetchSize();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getMaxFieldSize() throws SQLException {
    try {
      return statement.getMaxFieldSize();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getMaxRows() throws SQLException {
    try {
      return statement.getMaxRows();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getQueryTimeout() throws SQLException {
    try {
      return statement.getQueryTimeout();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getResultSetConcurrency() throws SQLException {
    try {
      return statement.getResultSetConcurrency();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getResultSetHoldability() throws SQLException {
    try {
      return statement.getResultSetHoldability();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getResultSetType() throws SQLException {
    try {
      return statement.getResultSetType();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int getUpdateCount() throws SQLException {
    try {
      return statement.getUpdateCount();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public int[] executeBatch() throws SQLException {
    try {
      return statement.executeBatch();
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  public void addBatch(String x) throws SQLException {
    try {
      statement.addBatch(x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void cancel() throws SQLException {
    try {
      statement.cancel();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void clearBatch() throws SQLException {
    try {
      statement.clearBatch();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void clearWarnings() throws SQLException {
    try {
      statement.clearWarnings();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void close() throws SQLException {
    try {
      statement.close();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void closeOnCompletion() throws SQLException {
    try {
      statement.closeOnCompletion();
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void setCursorName(String x) throws SQLException {
    try {
      statement.setCursorName(x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void setEscapeProcessing(boolean x) throws SQLException {
    try {
      statement.setEscapeProcessing(x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void setFetchDirection(int x) throws SQLException {
    try {
      statement.setFetchDirection(x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void setFetchSize(int x) throws SQLException {
    try {
      statement.setFetchSize(x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void setMaxFieldSize(int x) throws SQLException {
    try {
      statement.setMaxFieldSize(x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void setMaxRows(int x) throws SQLException {
    try {
      statement.setMaxRows(x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void setPoolable(boolean x) throws SQLException {
    try {
      statement.setPoolable(x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

  public void setQueryTimeout(int x) throws SQLException {
    try {
      statement.setQueryTimeout(x);
    }
    catch (SQLException ex) {
      reportError(ex);
      throw ex;
    }
  }

}
