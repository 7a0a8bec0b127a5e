/*
 * Wraps a JDBC Connection and forwards its calls to it, and each forwarding method passes any
 * SQLException to the onError hook before rethrowing it. Statements from createStatement and
 * prepareStatement come back wrapped in TrackingStatement or PreparedStatementWrapper with this
 * connection as owner. Callable statements, metadata and savepoints are returned as the delegate
 * produced them. Closing rolls back an open transaction, closes the delegate and drops the
 * reference, after which getDelegate makes every forwarded call fail.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

class DelegatingConnection implements Connection {
  /**
   * Set to null by doClose; getDelegate treats null as the closed state.
   */
  private Connection delegate = null;

  /**
   * Set by doClose even when closing the delegate throws; isClosed reports only this flag.
   */
  protected boolean closed = false;

  /**
   * Empty hook for subclasses. doClose also calls it with null after a cleanup close, so an
   * override sees null as well as real exceptions.
   */
  protected void onError(SQLException sqlException) {
  }

  /**
   * Synchronized on this connection, as is close(). After close, the null reference makes it throw
   * SQLException with code 32768, which each forwarding method's catch then routes through
   * onError.
   */
  protected synchronized Connection getDelegate() throws SQLException {
    if (this.delegate == null)
      throw SQLState.SQLException("Try to use a closed connection.", 32768);
    return this.delegate;
  }

  public DelegatingConnection(Connection connection) {
    this.delegate = connection;
  }

  /**
   * Always runs the cleanup path, so onError(null) follows a successful delegate close.
   */
  public synchronized void close() throws SQLException {
    this.doClose(true);
  }

  /**
   * A second call does nothing because closed is already true. With auto-commit off, the pending
   * transaction is rolled back first. A failure there goes to onError and is swallowed, having
   * already reached onError once inside getAutoCommit or rollback. If the delegate's close throws,
   * the exception propagates and delegate stays set, yet finally still marks this wrapper closed.
   */
  protected void doClose(boolean cleanup) throws SQLException {
    if (!this.closed) {
      try {
        try {
          if (!this.getAutoCommit()) {
            this.rollback();
          }
        } catch (SQLException e) {
          this.onError(e);
        }
        this.getDelegate().close();
        if (cleanup) {
          this.onError(null);
        }
        this.delegate = null;
      } finally {
        this.closed = true;
      }
    }
  }

  /**
   * Closes on garbage collection and discards any SQLException; on an already closed wrapper
   * doClose returns at once.
   */
  protected void finalize() {
    try {
      this.close();
    } catch (SQLException e) {
    }
  }

  /**
   * Follows the pattern of every forwarding method: after close, getDelegate throws inside the
   * try, so even the closed-connection error reaches onError before being rethrown.
   */
  public void clearWarnings() throws SQLException {
    try {
      this.getDelegate().clearWarnings();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * Nothing here records transaction state, so doClose relies on the delegate's own auto-commit
   * flag.
   */
  public void commit() throws SQLException {
    try {
      this.getDelegate().commit();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * Returns null unchanged when the delegate yields null; otherwise wraps the statement with a
   * reference to this connection.
   */
  public Statement createStatement() throws SQLException {
    try {
      Statement statement = this.getDelegate().createStatement();
      return statement == null ? null : new TrackingStatement(statement, this);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * Same null handling as createStatement, but wrapping in PreparedStatementWrapper.
   */
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    try {
      PreparedStatement preparedStatement = this.getDelegate().prepareStatement(sql);
      return preparedStatement == null ? null : new PreparedStatementWrapper(preparedStatement, this);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * Called by doClose to decide whether a rollback is needed; a failure here skips the rollback.
   */
  public boolean getAutoCommit() throws SQLException {
    try {
      return this.getDelegate().getAutoCommit();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public String getCatalog() throws SQLException {
    try {
      return this.getDelegate().getCatalog();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * The metadata object comes straight from the delegate, not wrapped.
   */
  public DatabaseMetaData getMetaData() throws SQLException {
    try {
      return this.getDelegate().getMetaData();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public int getTransactionIsolation() throws SQLException {
    try {
      return this.getDelegate().getTransactionIsolation();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public SQLWarning getWarnings() throws SQLException {
    try {
      return this.getDelegate().getWarnings();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * Reads only the flag, so it works after close without touching the null delegate and never
   * calls onError.
   */
  public boolean isClosed() throws SQLException {
    return this.closed;
  }

  public boolean isReadOnly() throws SQLException {
    try {
      return this.getDelegate().isReadOnly();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public String nativeSQL(String sql) throws SQLException {
    try {
      return this.getDelegate().nativeSQL(sql);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * Callable statements are returned unwrapped, unlike Statement and PreparedStatement.
   */
  public CallableStatement prepareCall(String sql) throws SQLException {
    try {
      return this.getDelegate().prepareCall(sql);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * Also used by doClose when auto-commit is off.
   */
  public void rollback() throws SQLException {
    try {
      this.getDelegate().rollback();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    try {
      this.getDelegate().setAutoCommit(autoCommit);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public void setCatalog(String catalog) throws SQLException {
    try {
      this.getDelegate().setCatalog(catalog);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    try {
      this.getDelegate().setReadOnly(readOnly);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * The level is passed through unchanged, with no check against the JDBC constants here.
   */
  public void setTransactionIsolation(int level) throws SQLException {
    try {
      this.getDelegate().setTransactionIsolation(level);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * Raw Map as declared; the delegate's map is returned as is.
   */
  public Map getTypeMap() throws SQLException {
    try {
      return this.getDelegate().getTypeMap();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public void setTypeMap(Map map) throws SQLException {
    try {
      this.getDelegate().setTypeMap(map);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * The type, concurrency and holdability variants wrap the result exactly as the no-argument
   * createStatement does.
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    try {
      Statement statement = this.getDelegate().createStatement(resultSetType, resultSetConcurrency);
      return statement == null ? null : new TrackingStatement(statement, this);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    try {
      return this.getDelegate().prepareCall(sql, resultSetType, resultSetConcurrency);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    try {
      PreparedStatement preparedStatement = this.getDelegate().prepareStatement(sql, resultSetType,
          resultSetConcurrency);
      return preparedStatement == null ? null : new PreparedStatementWrapper(preparedStatement, this);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public void setHoldability(int holdability) throws SQLException {
    try {
      this.getDelegate().setHoldability(holdability);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public int getHoldability() throws SQLException {
    try {
      return this.getDelegate().getHoldability();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * Savepoints are the delegate's own objects; rollback(Savepoint) and releaseSavepoint hand them
   * straight back to the delegate.
   */
  public Savepoint setSavepoint() throws SQLException {
    try {
      return this.getDelegate().setSavepoint();
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    try {
      return this.getDelegate().setSavepoint(name);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public void rollback(Savepoint savepoint) throws SQLException {
    try {
      this.getDelegate().rollback(savepoint);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    try {
      this.getDelegate().releaseSavepoint(savepoint);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    try {
      Statement statement = this.getDelegate().createStatement(resultSetType, resultSetConcurrency,
          resultSetHoldability);
      return statement == null ? null : new TrackingStatement(statement, this);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    try {
      PreparedStatement preparedStatement = this.getDelegate().prepareStatement(sql, resultSetType,
          resultSetConcurrency, resultSetHoldability);
      return preparedStatement == null ? null : new PreparedStatementWrapper(preparedStatement, this);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * Like the shorter prepareCall overloads, returns the delegate's CallableStatement unwrapped.
   */
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    try {
      return this.getDelegate().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /**
   * The generated-key variants wrap the same way, forwarding the flag, index array or name array
   * untouched.
   */
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    try {
      PreparedStatement preparedStatement = this.getDelegate().prepareStatement(sql, autoGeneratedKeys);
      return preparedStatement == null ? null : new PreparedStatementWrapper(preparedStatement, this);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    try {
      PreparedStatement preparedStatement = this.getDelegate().prepareStatement(sql, columnIndexes);
      return preparedStatement == null ? null : new PreparedStatementWrapper(preparedStatement, this);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    try {
      PreparedStatement preparedStatement = this.getDelegate().prepareStatement(sql, columnNames);
      return preparedStatement == null ? null : new PreparedStatementWrapper(preparedStatement, this);
    } catch (SQLException sqlException) {
      this.onError(sqlException);
      throw sqlException;
    }
  }

  /*
   * JDBC 4.0 and later methods are not supported by this wrapper.
   */
  public NClob createNClob() throws SQLException {
    throw new UnsupportedOperationException();
  }

  public SQLXML createSQLXML() throws SQLException {
    throw new UnsupportedOperationException();
  }

  /**
   * These exceptions are unchecked, so they bypass onError and leave the wrapper's state
   * unchanged.
   */
  public boolean isValid(int timeout) throws SQLException {
    throw new UnsupportedOperationException();
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    throw new UnsupportedOperationException();
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    throw new UnsupportedOperationException();
  }

  public String getClientInfo(String name) throws SQLException {
    throw new UnsupportedOperationException();
  }

  public Properties getClientInfo() throws SQLException {
    throw new UnsupportedOperationException();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw new UnsupportedOperationException();
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw new UnsupportedOperationException();
  }

  public Blob createBlob() throws SQLException {
    throw new UnsupportedOperationException();
  }

  public Clob createClob() throws SQLException {
    throw new UnsupportedOperationException();
  }

  /**
   * isWrapperFor and unwrap also throw, so callers cannot reach the delegate through the JDBC
   * wrapper API.
   */
  public boolean isWrapperFor(Class iface) throws SQLException {
    throw new UnsupportedOperationException();
  }

  public Object unwrap(Class iface) throws SQLException {
    throw new UnsupportedOperationException();
  }

  public void setSchema(String schema) throws SQLException {
    throw new UnsupportedOperationException();
  }

  public String getSchema() throws SQLException {
    throw new UnsupportedOperationException();
  }

  /**
   * abort and the network timeout methods throw as well, leaving close() or finalization as the
   * ways to release the delegate.
   */
  public void abort(Executor executor) throws SQLException {
    throw new UnsupportedOperationException();
  }

  public void setNetworkTimeout(Executor executor, int millis) throws SQLException {
    throw new UnsupportedOperationException();
  }

  public int getNetworkTimeout() throws SQLException {
    throw new UnsupportedOperationException();
  }

}
