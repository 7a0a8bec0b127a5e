package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Forwards every Statement call to the statement of a pooled connection's physical connection. A
 * SQLException goes to the connection's handleError first and is then rethrown as it is. Result
 * sets come back wrapped with this statement, and getConnection gives the wrapping connection.
 */
public class BaseStatementWrapper implements Statement {
  private Statement statement;
  protected DelegatingConnection connection;

  public BaseStatementWrapper(Statement statement, DelegatingConnection connection) {
    this.statement = statement;
    this.connection = connection;
  }

  protected void handleError(SQLException e) {
    connection.handleError(e);
  }

  public java.sql.Connection getConnection() throws SQLException {
    return connection;
  }

  public boolean execute(String arg0) throws SQLException {
    try {
      return statement.execute(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean execute(String arg0, String[] arg1) throws SQLException {
    try {
      return statement.execute(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean execute(String arg0, int[] arg1) throws SQLException {
    try {
      return statement.execute(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean execute(String arg0, int arg1) throws SQLException {
    try {
      return statement.execute(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void close() throws SQLException {
    try {
      statement.close();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void cancel() throws SQLException {
    try {
      statement.cancel();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.ResultSet executeQuery(String arg0) throws SQLException {
    try {
      java.sql.ResultSet rs = statement.executeQuery(arg0);
      return rs == null ? null : new ResultSetWrapper(rs, connection, this);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int executeUpdate(String arg0, String[] arg1) throws SQLException {
    try {
      return statement.executeUpdate(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int executeUpdate(String arg0, int arg1) throws SQLException {
    try {
      return statement.executeUpdate(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int executeUpdate(String arg0) throws SQLException {
    try {
      return statement.executeUpdate(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int executeUpdate(String arg0, int[] arg1) throws SQLException {
    try {
      return statement.executeUpdate(arg0, arg1);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getMaxFieldSize() throws SQLException {
    try {
      return statement.getMaxFieldSize();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setMaxFieldSize(int arg0) throws SQLException {
    try {
      statement.setMaxFieldSize(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getMaxRows() throws SQLException {
    try {
      return statement.getMaxRows();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setMaxRows(int arg0) throws SQLException {
    try {
      statement.setMaxRows(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setEscapeProcessing(boolean arg0) throws SQLException {
    try {
      statement.setEscapeProcessing(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getQueryTimeout() throws SQLException {
    try {
      return statement.getQueryTimeout();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setQueryTimeout(int arg0) throws SQLException {
    try {
      statement.setQueryTimeout(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.SQLWarning getWarnings() throws SQLException {
    try {
      return statement.getWarnings();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void clearWarnings() throws SQLException {
    try {
      statement.clearWarnings();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setCursorName(String arg0) throws SQLException {
    try {
      statement.setCursorName(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.ResultSet getResultSet() throws SQLException {
    try {
      java.sql.ResultSet rs = statement.getResultSet();
      return rs == null ? null : new ResultSetWrapper(rs, connection, this);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getUpdateCount() throws SQLException {
    try {
      return statement.getUpdateCount();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean getMoreResults(int arg0) throws SQLException {
    try {
      return statement.getMoreResults(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean getMoreResults() throws SQLException {
    try {
      return statement.getMoreResults();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setFetchDirection(int arg0) throws SQLException {
    try {
      statement.setFetchDirection(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getFetchDirection() throws SQLException {
    try {
      return statement.getFetchDirection();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setFetchSize(int arg0) throws SQLException {
    try {
      statement.setFetchSize(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getFetchSize() throws SQLException {
    try {
      return statement.getFetchSize();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getResultSetConcurrency() throws SQLException {
    try {
      return statement.getResultSetConcurrency();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getResultSetType() throws SQLException {
    try {
      return statement.getResultSetType();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void addBatch(String arg0) throws SQLException {
    try {
      statement.addBatch(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void clearBatch() throws SQLException {
    try {
      statement.clearBatch();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int[] executeBatch() throws SQLException {
    try {
      return statement.executeBatch();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public java.sql.ResultSet getGeneratedKeys() throws SQLException {
    try {
      java.sql.ResultSet rs = statement.getGeneratedKeys();
      return rs == null ? null : new ResultSetWrapper(rs, connection, this);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public int getResultSetHoldability() throws SQLException {
    try {
      return statement.getResultSetHoldability();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean isClosed() throws SQLException {
    try {
      return statement.isClosed();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setPoolable(boolean arg0) throws SQLException {
    try {
      statement.setPoolable(arg0);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean isPoolable() throws SQLException {
    try {
      return statement.isPoolable();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void closeOnCompletion() throws SQLException {
    try {
      statement.closeOnCompletion();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public boolean isCloseOnCompletion() throws SQLException {
    try {
      return statement.isCloseOnCompletion();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public <T> T unwrap(Class<T> arg0) throws SQLException {
    if (arg0.isInstance(this))
      return arg0.cast(this);
    return statement.unwrap(arg0);
  }

  public boolean isWrapperFor(Class<?> arg0) throws SQLException {
    return arg0.isInstance(this) || statement.isWrapperFor(arg0);
  }
}
