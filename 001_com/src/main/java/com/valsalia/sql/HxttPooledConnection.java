package com.valsalia.sql;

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
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A connection lent by HxttConnectionPoolDataSource. It takes a connection from the pool when it
 * is first used and works through it; closing it hands that connection back to the pool, which
 * listens for that, and the next use takes one again.
 */
public class HxttPooledConnection implements PooledConnection, Connection {
  private HxttConnectionPoolDataSource dataSource;
  private Connection connection = null;
  private ArrayList listeners = new ArrayList(2);

  public HxttPooledConnection(HxttConnectionPoolDataSource dataSource) {
    this.dataSource = dataSource;
    addConnectionEventListener(dataSource);
  }

  /**
   * The pool's connection this one works through.
   */
  public synchronized Connection getConnection() throws SQLException {
    if (connection == null)
      connection = dataSource.getConnection();
    return connection;
  }

  /**
   * Tells the listeners that the connection is closed, so the pool takes it back.
   */
  public synchronized void close() throws SQLException {
    if (connection == null)
      return;
    ConnectionEvent event = new ConnectionEvent(this);
    Object[] current = listeners.toArray();
    for (int i = 0; i < current.length; i++)
      ((ConnectionEventListener) current[i]).connectionClosed(event);
    connection = null;
  }

  public synchronized boolean isClosed() throws SQLException {
    return connection == null;
  }

  public void addConnectionEventListener(ConnectionEventListener listener) {
    listeners.add(listener);
  }

  public void removeConnectionEventListener(ConnectionEventListener listener) {
    listeners.remove(listener);
  }

  /**
   * Statements aren't pooled, so there are no statement events to listen for.
   */
  public void addStatementEventListener(StatementEventListener listener) {
  }

  public void removeStatementEventListener(StatementEventListener listener) {
  }

  public boolean isWrapperFor(Class iface) throws SQLException {
    return iface.isInstance(this);
  }

  public Object unwrap(Class iface) throws SQLException {
    if (iface.isInstance(this))
      return this;
    throw new SQLException("Not a wrapper for " + iface.getName(), "Data exception", 139264);
  }

  public Statement createStatement() throws SQLException {
    return getConnection().createStatement();
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return getConnection().prepareStatement(sql);
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    return getConnection().prepareCall(sql);
  }

  public String nativeSQL(String sql) throws SQLException {
    return getConnection().nativeSQL(sql);
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    getConnection().setAutoCommit(autoCommit);
  }

  public boolean getAutoCommit() throws SQLException {
    return getConnection().getAutoCommit();
  }

  public void commit() throws SQLException {
    getConnection().commit();
  }

  public void rollback() throws SQLException {
    getConnection().rollback();
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return getConnection().getMetaData();
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    getConnection().setReadOnly(readOnly);
  }

  public boolean isReadOnly() throws SQLException {
    return getConnection().isReadOnly();
  }

  public void setCatalog(String catalog) throws SQLException {
    getConnection().setCatalog(catalog);
  }

  public String getCatalog() throws SQLException {
    return getConnection().getCatalog();
  }

  public void setTransactionIsolation(int level) throws SQLException {
    getConnection().setTransactionIsolation(level);
  }

  public int getTransactionIsolation() throws SQLException {
    return getConnection().getTransactionIsolation();
  }

  public SQLWarning getWarnings() throws SQLException {
    return getConnection().getWarnings();
  }

  public void clearWarnings() throws SQLException {
    getConnection().clearWarnings();
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return getConnection().createStatement(resultSetType, resultSetConcurrency);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return getConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return getConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  public Map<String, Class<?>> getTypeMap() throws SQLException {
    return getConnection().getTypeMap();
  }

  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    getConnection().setTypeMap(map);
  }

  public void setHoldability(int holdability) throws SQLException {
    getConnection().setHoldability(holdability);
  }

  public int getHoldability() throws SQLException {
    return getConnection().getHoldability();
  }

  public Savepoint setSavepoint() throws SQLException {
    return getConnection().setSavepoint();
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    return getConnection().setSavepoint(name);
  }

  public void rollback(Savepoint savepoint) throws SQLException {
    getConnection().rollback(savepoint);
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    getConnection().releaseSavepoint(savepoint);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return getConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return getConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return getConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return getConnection().prepareStatement(sql, autoGeneratedKeys);
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return getConnection().prepareStatement(sql, columnIndexes);
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return getConnection().prepareStatement(sql, columnNames);
  }

  public Clob createClob() throws SQLException {
    return getConnection().createClob();
  }

  public Blob createBlob() throws SQLException {
    return getConnection().createBlob();
  }

  public NClob createNClob() throws SQLException {
    return getConnection().createNClob();
  }

  public SQLXML createSQLXML() throws SQLException {
    return getConnection().createSQLXML();
  }

  public boolean isValid(int timeout) throws SQLException {
    return getConnection().isValid(timeout);
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    try {
      getConnection().setClientInfo(name, value);
    } catch (SQLClientInfoException e) {
      throw e;
    } catch (SQLException e) {
      throw new SQLClientInfoException(e.getMessage(), null, e);
    }
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    try {
      getConnection().setClientInfo(properties);
    } catch (SQLClientInfoException e) {
      throw e;
    } catch (SQLException e) {
      throw new SQLClientInfoException(e.getMessage(), null, e);
    }
  }

  public String getClientInfo(String name) throws SQLException {
    return getConnection().getClientInfo(name);
  }

  public Properties getClientInfo() throws SQLException {
    return getConnection().getClientInfo();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    return getConnection().createArrayOf(typeName, elements);
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    return getConnection().createStruct(typeName, attributes);
  }

  public void setSchema(String schema) throws SQLException {
    getConnection().setSchema(schema);
  }

  public String getSchema() throws SQLException {
    return getConnection().getSchema();
  }

  public void abort(Executor executor) throws SQLException {
    getConnection().abort(executor);
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    getConnection().setNetworkTimeout(executor, milliseconds);
  }

  public int getNetworkTimeout() throws SQLException {
    return getConnection().getNetworkTimeout();
  }
}
