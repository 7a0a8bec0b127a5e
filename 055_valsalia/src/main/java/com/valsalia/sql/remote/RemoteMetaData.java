package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Remote view of a result set's metadata; each method is one remote call.
 */
public interface RemoteMetaData extends Remote {
    int getColumnCount() throws RemoteException, SQLException;

    boolean isAutoIncrement(int a0) throws RemoteException, SQLException;

    boolean isCaseSensitive(int a0) throws RemoteException, SQLException;

    boolean isSearchable(int a0) throws RemoteException, SQLException;

    boolean isCurrency(int a0) throws RemoteException, SQLException;

    int isNullable(int a0) throws RemoteException, SQLException;

    boolean isSigned(int a0) throws RemoteException, SQLException;

    int getColumnDisplaySize(int a0) throws RemoteException, SQLException;

    String getColumnLabel(int a0) throws RemoteException, SQLException;

    String getColumnName(int a0) throws RemoteException, SQLException;

    String getSchemaName(int a0) throws RemoteException, SQLException;

    int getPrecision(int a0) throws RemoteException, SQLException;

    int getScale(int a0) throws RemoteException, SQLException;

    String getTableName(int a0) throws RemoteException, SQLException;

    String getCatalogName(int a0) throws RemoteException, SQLException;

    int getColumnType(int a0) throws RemoteException, SQLException;

    String getColumnTypeName(int a0) throws RemoteException, SQLException;

    boolean isReadOnly(int a0) throws RemoteException, SQLException;

    boolean isWritable(int a0) throws RemoteException, SQLException;

    boolean isDefinitelyWritable(int a0) throws RemoteException, SQLException;

    String getColumnClassName(int a0) throws RemoteException, SQLException;
}
