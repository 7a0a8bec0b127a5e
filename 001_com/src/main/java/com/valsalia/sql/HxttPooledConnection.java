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

  public PreparedStatement prepareStatement(String a0) throws SQLException {
    return getConnection().prepareStatement(a0);
  }

  public CallableStatement prepareCall(String a0) throws SQLException {
    return getConnection().prepareCall(a0);
  }

  public String nativeSQL(String a0) throws SQLException {
    return getConnection().nativeSQL(a0);
  }

  public void setAutoCommit(boolean a0) throws SQLException {
    getConnection().setAutoCommit(a0);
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

  public void setReadOnly(boolean a0) throws SQLException {
    getConnection().setReadOnly(a0);
  }

  public boolean isReadOnly() throws SQLException {
    return getConnection().isReadOnly();
  }

  public void setCatalog(String a0) throws SQLException {
    getConnection().setCatalog(a0);
  }

  public String getCatalog() throws SQLException {
    return getConnection().getCatalog();
  }

  public void setTransactionIsolation(int a0) throws SQLException {
    getConnection().setTransactionIsolation(a0);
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

  public Statement createStatement(int a0, int a1) throws SQLException {
    return getConnection().createStatement(a0, a1);
  }

  public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException {
    return getConnection().prepareStatement(a0, a1, a2);
  }

  public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException {
    return getConnection().prepareCall(a0, a1, a2);
  }

  public Map<String, Class<?>> getTypeMap() throws SQLException {
    return getConnection().getTypeMap();
  }

  public void setTypeMap(Map<String, Class<?>> a0) throws SQLException {
    getConnection().setTypeMap(a0);
  }

  public void setHoldability(int a0) throws SQLException {
    getConnection().setHoldability(a0);
  }

  public int getHoldability() throws SQLException {
    return getConnection().getHoldability();
  }

  public Savepoint setSavepoint() throws SQLException {
    return getConnection().setSavepoint();
  }

  public Savepoint setSavepoint(String a0) throws SQLException {
    return getConnection().setSavepoint(a0);
  }

  public void rollback(Savepoint a0) throws SQLException {
    getConnection().rollback(a0);
  }

  public void releaseSavepoint(Savepoint a0) throws SQLException {
    getConnection().releaseSavepoint(a0);
  }

  public Statement createStatement(int a0, int a1, int a2) throws SQLException {
    return getConnection().createStatement(a0, a1, a2);
  }

  public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException {
    return getConnection().prepareStatement(a0, a1, a2, a3);
  }

  public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException {
    return getConnection().prepareCall(a0, a1, a2, a3);
  }

  public PreparedStatement prepareStatement(String a0, int a1) throws SQLException {
    return getConnection().prepareStatement(a0, a1);
  }

  public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException {
    return getConnection().prepareStatement(a0, a1);
  }

  public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException {
    return getConnection().prepareStatement(a0, a1);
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

  public boolean isValid(int a0) throws SQLException {
    return getConnection().isValid(a0);
  }

  public void setClientInfo(String a0, String a1) throws SQLClientInfoException {
    try {
      getConnection().setClientInfo(a0, a1);
    } catch (SQLClientInfoException e) {
      throw e;
    } catch (SQLException e) {
      throw new SQLClientInfoException(e.getMessage(), null, e);
    }
  }

  public void setClientInfo(Properties a0) throws SQLClientInfoException {
    try {
      getConnection().setClientInfo(a0);
    } catch (SQLClientInfoException e) {
      throw e;
    } catch (SQLException e) {
      throw new SQLClientInfoException(e.getMessage(), null, e);
    }
  }

  public String getClientInfo(String a0) throws SQLException {
    return getConnection().getClientInfo(a0);
  }

  public Properties getClientInfo() throws SQLException {
    return getConnection().getClientInfo();
  }

  public Array createArrayOf(String a0, Object[] a1) throws SQLException {
    return getConnection().createArrayOf(a0, a1);
  }

  public Struct createStruct(String a0, Object[] a1) throws SQLException {
    return getConnection().createStruct(a0, a1);
  }

  public void setSchema(String a0) throws SQLException {
    getConnection().setSchema(a0);
  }

  public String getSchema() throws SQLException {
    return getConnection().getSchema();
  }

  public void abort(Executor a0) throws SQLException {
    getConnection().abort(a0);
  }

  public void setNetworkTimeout(Executor a0, int a1) throws SQLException {
    getConnection().setNetworkTimeout(a0, a1);
  }

  public int getNetworkTimeout() throws SQLException {
    return getConnection().getNetworkTimeout();
  }
}
