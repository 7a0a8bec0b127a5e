package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The result set metadata that the remote server hands out; ResultSetMetaDataWrapper adapts it to
 * JDBC. Columns are 1-based, as in ResultSetMetaData.
 */
public interface RemoteResultSetMetaData extends Remote {

  int getColumnCount() throws RemoteException;

  boolean isAutoIncrement(int column) throws RemoteException;

  boolean isCaseSensitive(int column) throws RemoteException;

  boolean isSearchable(int column) throws RemoteException;

  boolean isCurrency(int column) throws RemoteException;

  int isNullable(int column) throws RemoteException;

  boolean isSigned(int column) throws RemoteException;

  int getColumnDisplaySize(int column) throws RemoteException;

  String getColumnLabel(int column) throws RemoteException;

  String getColumnName(int column) throws RemoteException;

  String getSchemaName(int column) throws RemoteException;

  int getPrecision(int column) throws RemoteException;

  int getScale(int column) throws RemoteException;

  String getTableName(int column) throws RemoteException;

  String getCatalogName(int column) throws RemoteException;

  int getColumnType(int column) throws RemoteException;

  String getColumnTypeName(int column) throws RemoteException;

  boolean isReadOnly(int column) throws RemoteException;

  boolean isWritable(int column) throws RemoteException;

  boolean isDefinitelyWritable(int column) throws RemoteException;

  String getColumnClassName(int column) throws RemoteException;
}
