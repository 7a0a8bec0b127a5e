package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/** A result set's metadata as the RMI server hands it out: the ResultSetMetaData calls, made remotely. */
public interface RemoteResultSetMetaData extends Remote {
    public String getCatalogName(int p0) throws RemoteException, SQLException;

    public String getColumnClassName(int p0) throws RemoteException, SQLException;

    public int getColumnCount() throws RemoteException, SQLException;

    public int getColumnDisplaySize(int p0) throws RemoteException, SQLException;

    public String getColumnLabel(int p0) throws RemoteException, SQLException;

    public String getColumnName(int p0) throws RemoteException, SQLException;

    public int getColumnType(int p0) throws RemoteException, SQLException;

    public String getColumnTypeName(int p0) throws RemoteException, SQLException;

    public int getPrecision(int p0) throws RemoteException, SQLException;

    public int getScale(int p0) throws RemoteException, SQLException;

    public String getSchemaName(int p0) throws RemoteException, SQLException;

    public String getTableName(int p0) throws RemoteException, SQLException;

    public boolean isAutoIncrement(int p0) throws RemoteException, SQLException;

    public boolean isCaseSensitive(int p0) throws RemoteException, SQLException;

    public boolean isCurrency(int p0) throws RemoteException, SQLException;

    public boolean isDefinitelyWritable(int p0) throws RemoteException, SQLException;

    public int isNullable(int p0) throws RemoteException, SQLException;

    public boolean isReadOnly(int p0) throws RemoteException, SQLException;

    public boolean isSearchable(int p0) throws RemoteException, SQLException;

    public boolean isSigned(int p0) throws RemoteException, SQLException;

    public boolean isWritable(int p0) throws RemoteException, SQLException;
}
