/*
 * Server side of a remote JDBC connection. It holds one local Connection and forwards each
 * RemoteConnection call to it. Every statement, prepared statement, callable statement and
 * metadata object it creates is wrapped in a new exported server object, so the client gets a
 * remote reference. The wrapped connection is closed by close, by unreferenced when no client
 * holds this object any more, or by finalize.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteCallableStatement;
import com.valsalia.sql.rmi.RemoteConnection;
import com.valsalia.sql.rmi.RemoteDatabaseMetaData;
import com.valsalia.sql.rmi.RemotePreparedStatement;
import com.valsalia.sql.rmi.RemoteStatement;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Map;

public class RMIConnectionServer extends UnicastRemoteObject implements RemoteConnection, Unreferenced {

  /**
   * Set once in the constructor and cleared only in finalize. Most methods use it without a null
   * check.
   */
  private Connection connection;

  public RMIConnectionServer(Connection connection) throws RemoteException{
    this.connection=connection;
  }

  public void clearWarnings() throws RemoteException,SQLException {
    connection.clearWarnings();
  }

  public void close() throws RemoteException, SQLException {
    // The field is not cleared here, so unreferenced or finalize may close the connection again
    // later; JDBC defines closing an already closed Connection as having no effect.
    if (connection!=null)connection.close();
    // Only asks the JVM to collect garbage, for example server objects that are no longer
    // referenced.
    Runtime.getRuntime().gc();
  }

  public void commit() throws RemoteException,SQLException {
    connection.commit();
  }

  public RemoteStatement createStatement() throws RemoteException,SQLException {
    // Each call exports a new server object that lives on after this method returns; closing the
    // statement is up to the client.
    return new RMIStatementServer(connection.createStatement());
  }

  public RemoteStatement createStatement(int resultSetType, int resultSetConcurrency) throws RemoteException,SQLException {
    return new RMIStatementServer(connection.createStatement(resultSetType,resultSetConcurrency));
  }

  /**
   * Clears the field after closing, so a second run of this method skips the close.
   */
  public void finalize()throws Exception {
    if(connection!=null){
      connection.close();
      connection=null;
    }
  }

  public boolean getAutoCommit() throws RemoteException,SQLException {
    return connection.getAutoCommit();
  }

  public String getCatalog() throws RemoteException,SQLException {
    return connection.getCatalog();
  }

  public RemoteDatabaseMetaData getMetaData() throws RemoteException,SQLException {
    // Metadata is wrapped as well, so each metadata call from the client runs against this
    // connection here.
    return new RMIDatabaseMetaDataServer(connection.getMetaData());
  }

  public int getTransactionIsolation() throws RemoteException,SQLException {
    return connection.getTransactionIsolation();
  }

  public Map getTypeMap() throws RemoteException,SQLException {
    return connection.getTypeMap();
  }

  public SQLWarning getWarnings() throws RemoteException, SQLException {
    return connection.getWarnings();
  }

  public boolean isClosed() throws RemoteException,SQLException {
    return connection.isClosed();
  }

  public boolean isReadOnly() throws RemoteException,SQLException {
    return connection.isReadOnly();
  }

  public String nativeSQL(String sqlText) throws RemoteException, SQLException {
    return connection.nativeSQL(sqlText);
  }

  public RemoteCallableStatement prepareCall(String sqlText) throws RemoteException,SQLException {
    // Returning RMICallableStatementServer gives the client named-parameter access through
    // findParameter handles.
    return new RMICallableStatementServer(connection.prepareCall(sqlText));
  }

  public RemoteCallableStatement prepareCall(String sqlText, int resultSetType, int resultSetConcurrency) throws RemoteException,SQLException {
    return new RMICallableStatementServer(connection.prepareCall(sqlText,resultSetType,resultSetConcurrency));
  }

  public RemotePreparedStatement prepareStatement(String sqlText) throws RemoteException,SQLException {
    // Prepared statements and callable statements are each wrapped in their own server class,
    // matching the interface type returned.
    return new RMIPreparedStatementServer(connection.prepareStatement(sqlText));
  }

  public RemotePreparedStatement prepareStatement(String sqlText, int resultSetType, int resultSetConcurrency) throws RemoteException,SQLException {
    return new RMIPreparedStatementServer(connection.prepareStatement(sqlText,resultSetType,resultSetConcurrency));
  }

  public void rollback() throws RemoteException, SQLException {
    connection.rollback();
  }

  public void setAutoCommit(boolean autoCommit) throws RemoteException, SQLException {
    connection.setAutoCommit(autoCommit);
  }

  public void setCatalog(String catalog) throws RemoteException, SQLException {
    connection.setCatalog(catalog);
  }

  public void setReadOnly(boolean readOnly) throws RemoteException, SQLException {
    connection.setReadOnly(readOnly);
  }

  public void setTransactionIsolation(int level) throws RemoteException, SQLException {
    connection.setTransactionIsolation(level);
  }

  public void setTypeMap(Map map) throws RemoteException,SQLException {
    connection.setTypeMap(map);
  }

  /**
   * The RMI runtime calls this when no client holds a reference. The method cannot throw checked
   * exceptions, so a failure to close is printed to standard error and then dropped.
   */
  public void unreferenced() {
    try{
      if(connection!=null)connection.close();
    }catch(Exception e){
      System.err.println(e.getMessage());
    }
    Runtime.getRuntime().gc();
  }

}
