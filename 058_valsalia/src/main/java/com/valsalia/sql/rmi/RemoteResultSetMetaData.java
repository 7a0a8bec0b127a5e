/*
 * Declares the remote form of column metadata for a result. Each question about a column is a
 * separate remote call keyed by its int position. Every method may fail with RemoteException from
 * the transport or with SQLException from the database side.
 */
package com.valsalia.sql.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

public abstract interface RemoteResultSetMetaData
  extends Remote
{
  public abstract String getCatalogName(int column)
    throws RemoteException, SQLException;
  
  public abstract String getColumnClassName(int column)
    throws RemoteException, SQLException;
  
  /**
   * getColumnCount takes no column position; every other method takes one. A client reading
   * several properties for every column makes one remote call per column per property.
   */
  public abstract int getColumnCount()
    throws RemoteException, SQLException;
  
  public abstract int getColumnDisplaySize(int column)
    throws RemoteException, SQLException;
  
  public abstract String getColumnLabel(int column)
    throws RemoteException, SQLException;
  
  public abstract String getColumnName(int column)
    throws RemoteException, SQLException;
  
  public abstract int getColumnType(int column)
    throws RemoteException, SQLException;
  
  public abstract String getColumnTypeName(int column)
    throws RemoteException, SQLException;
  
  public abstract int getPrecision(int column)
    throws RemoteException, SQLException;
  
  public abstract int getScale(int column)
    throws RemoteException, SQLException;
  
  public abstract String getSchemaName(int column)
    throws RemoteException, SQLException;
  
  public abstract String getTableName(int column)
    throws RemoteException, SQLException;
  
  public abstract boolean isAutoIncrement(int column)
    throws RemoteException, SQLException;
  
  public abstract boolean isCaseSensitive(int column)
    throws RemoteException, SQLException;
  
  public abstract boolean isCurrency(int column)
    throws RemoteException, SQLException;
  
  public abstract boolean isDefinitelyWritable(int column)
    throws RemoteException, SQLException;
  
  /**
   * isNullable returns an int code rather than a boolean, unlike the neighbouring is-methods, so
   * it can carry more than two answers.
   */
  public abstract int isNullable(int column)
    throws RemoteException, SQLException;
  
  public abstract boolean isReadOnly(int column)
    throws RemoteException, SQLException;
  
  public abstract boolean isSearchable(int column)
    throws RemoteException, SQLException;
  
  public abstract boolean isSigned(int column)
    throws RemoteException, SQLException;
  
  public abstract boolean isWritable(int column)
    throws RemoteException, SQLException;
}
