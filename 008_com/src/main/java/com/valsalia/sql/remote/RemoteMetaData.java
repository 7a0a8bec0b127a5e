package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.io.*;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Map;

/**
 * The server's result set metadata as the RMI driver calls it: each call is one round trip.
 */
public interface RemoteMetaData extends Remote {
    String getCatalogName(int arg0) throws RemoteException, SQLException;
    String getColumnClassName(int arg0) throws RemoteException, SQLException;
    int getColumnCount() throws RemoteException, SQLException;
    int getColumnDisplaySize(int arg0) throws RemoteException, SQLException;
    String getColumnLabel(int arg0) throws RemoteException, SQLException;
    String getColumnName(int arg0) throws RemoteException, SQLException;
    int getColumnType(int arg0) throws RemoteException, SQLException;
    String getColumnTypeName(int arg0) throws RemoteException, SQLException;
    int getPrecision(int arg0) throws RemoteException, SQLException;
    int getScale(int arg0) throws RemoteException, SQLException;
    String getSchemaName(int arg0) throws RemoteException, SQLException;
    String getTableName(int arg0) throws RemoteException, SQLException;
    boolean isAutoIncrement(int arg0) throws RemoteException, SQLException;
    boolean isCaseSensitive(int arg0) throws RemoteException, SQLException;
    boolean isCurrency(int arg0) throws RemoteException, SQLException;
    boolean isDefinitelyWritable(int arg0) throws RemoteException, SQLException;
    int isNullable(int arg0) throws RemoteException, SQLException;
    boolean isReadOnly(int arg0) throws RemoteException, SQLException;
    boolean isSearchable(int arg0) throws RemoteException, SQLException;
    boolean isSigned(int arg0) throws RemoteException, SQLException;
    boolean isWrapperFor(Class arg0) throws RemoteException, SQLException;
    boolean isWritable(int arg0) throws RemoteException, SQLException;
    Object unwrap(Class arg0) throws RemoteException, SQLException;
}
