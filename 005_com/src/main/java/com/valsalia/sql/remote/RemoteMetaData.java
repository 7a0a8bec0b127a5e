package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Server side of a ResultSetMetaDataWrapper, reached over RMI.
 */
public interface RemoteMetaData extends Remote {
    String getCatalogName(int index) throws RemoteException, SQLException;
    String getColumnClassName(int index) throws RemoteException, SQLException;
    int getColumnCount() throws RemoteException, SQLException;
    int getColumnDisplaySize(int index) throws RemoteException, SQLException;
    String getColumnLabel(int index) throws RemoteException, SQLException;
    String getColumnName(int index) throws RemoteException, SQLException;
    int getColumnType(int index) throws RemoteException, SQLException;
    String getColumnTypeName(int index) throws RemoteException, SQLException;
    int getPrecision(int index) throws RemoteException, SQLException;
    int getScale(int index) throws RemoteException, SQLException;
    String getSchemaName(int index) throws RemoteException, SQLException;
    String getTableName(int index) throws RemoteException, SQLException;
    boolean isAutoIncrement(int index) throws RemoteException, SQLException;
    boolean isCaseSensitive(int index) throws RemoteException, SQLException;
    boolean isCurrency(int index) throws RemoteException, SQLException;
    boolean isDefinitelyWritable(int index) throws RemoteException, SQLException;
    int isNullable(int index) throws RemoteException, SQLException;
    boolean isReadOnly(int index) throws RemoteException, SQLException;
    boolean isSearchable(int index) throws RemoteException, SQLException;
    boolean isSigned(int index) throws RemoteException, SQLException;
    boolean isWritable(int index) throws RemoteException, SQLException;
}
