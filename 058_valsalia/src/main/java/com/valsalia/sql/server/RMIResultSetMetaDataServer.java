/*
 * Exposes a JDBC ResultSetMetaData to RMI clients, answering each remote query by calling the
 * driver's metadata object with the same column index. The no-argument UnicastRemoteObject
 * constructor exports each instance on creation. Once RMI finds no remote references left, the
 * object requests a garbage collection.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteResultSetMetaData;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class RMIResultSetMetaDataServer
    extends UnicastRemoteObject
    implements RemoteResultSetMetaData, Unreferenced {

  /**
   * Set once in the constructor and never reassigned; every method reads from it.
   */
  private ResultSetMetaData metaData=null;

  /**
   * super() exports this object on an anonymous port, so a RemoteException means the export failed
   * and no wrapper was created.
   */
  public RMIResultSetMetaDataServer(ResultSetMetaData md) throws RemoteException{
    super();
    metaData=md;
  }

  /**
   * Column indexes are 1-based as in JDBC, so with getColumnCount of 3 the valid values are 1, 2
   * and 3.
   */
  public String getCatalogName(int column) throws RemoteException, SQLException {
    return metaData.getCatalogName(column);
  }


  public String getColumnClassName(int column) throws RemoteException, SQLException {
    return metaData.getColumnClassName(column);
  }


  /**
   * Gives the upper bound for the column argument of every other method here.
   */
  public int getColumnCount() throws RemoteException, SQLException {
     return metaData.getColumnCount();
  }


  public int getColumnDisplaySize(int column) throws RemoteException, SQLException {
    return metaData.getColumnDisplaySize(column);
  }


  public String getColumnLabel(int column) throws RemoteException, SQLException {
    return metaData.getColumnLabel(column);
  }


  public String getColumnName(int column) throws RemoteException, SQLException {
     return metaData.getColumnName(column);
  }


  public int getColumnType(int column) throws RemoteException, SQLException {
    return metaData.getColumnType(column);
  }


  public String getColumnTypeName(int column) throws RemoteException, SQLException {
    return metaData.getColumnTypeName(column);
  }


  public int getPrecision(int column) throws RemoteException, SQLException {
     return metaData.getPrecision(column);
  }


  public int getScale(int column) throws RemoteException, SQLException {
    return metaData.getScale(column);
  }


  public String getSchemaName(int column) throws RemoteException, SQLException {
    return metaData.getSchemaName(column);
  }


  public String getTableName(int column) throws RemoteException, SQLException {
    return metaData.getTableName(column);
  }


  public boolean isAutoIncrement(int column) throws RemoteException, SQLException {
    return metaData.isAutoIncrement(column);
  }


  public boolean isCaseSensitive(int column) throws RemoteException, SQLException {
    return metaData.isCaseSensitive(column);
  }


  public boolean isCurrency(int column) throws RemoteException, SQLException {
    return metaData.isCurrency(column);
  }


  public boolean isDefinitelyWritable(int column) throws RemoteException, SQLException {
    return metaData.isDefinitelyWritable(column);
  }


  /**
   * Returns one of ResultSetMetaData.columnNoNulls (0), columnNullable (1) or
   * columnNullableUnknown (2) rather than a boolean, since nullability may be unknown.
   */
  public int isNullable(int column) throws RemoteException, SQLException {
    return metaData.isNullable(column);
  }


  public boolean isReadOnly(int column) throws RemoteException, SQLException {
    return metaData.isReadOnly(column);
  }


  public boolean isSearchable(int column) throws RemoteException, SQLException {
    return metaData.isSearchable(column);
  }


  public boolean isSigned(int column) throws RemoteException, SQLException {
    return metaData.isSigned(column);
  }


  public boolean isWritable(int column) throws RemoteException, SQLException {
    return metaData.isWritable(column);
  }

  /**
   * Runs when RMI finds no remote reference left. It only asks the JVM to collect garbage and does
   * not touch metaData.
   */
  public void unreferenced() {
     Runtime.getRuntime().gc();
  }

}
