package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/** A result set's metadata as the RMI server hands it out: the ResultSetMetaData calls, made remotely. */
public interface RemoteResultSetMetaData extends Remote {
    public String getCatalogName(int column) throws RemoteException, SQLException;

    public String getColumnClassName(int column) throws RemoteException, SQLException;

    public int getColumnCount() throws RemoteException, SQLException;

    public int getColumnDisplaySize(int column) throws RemoteException, SQLException;

    public String getColumnLabel(int column) throws RemoteException, SQLException;

    public String getColumnName(int column) throws RemoteException, SQLException;

    public int getColumnType(int column) throws RemoteException, SQLException;

    public String getColumnTypeName(int column) throws RemoteException, SQLException;

    public int getPrecision(int column) throws RemoteException, SQLException;

    public int getScale(int column) throws RemoteException, SQLException;

    public String getSchemaName(int column) throws RemoteException, SQLException;

    public String getTableName(int column) throws RemoteException, SQLException;

    public boolean isAutoIncrement(int column) throws RemoteException, SQLException;

    public boolean isCaseSensitive(int column) throws RemoteException, SQLException;

    public boolean isCurrency(int column) throws RemoteException, SQLException;

    public boolean isDefinitelyWritable(int column) throws RemoteException, SQLException;

    public int isNullable(int column) throws RemoteException, SQLException;

    public boolean isReadOnly(int column) throws RemoteException, SQLException;

    public boolean isSearchable(int column) throws RemoteException, SQLException;

    public boolean isSigned(int column) throws RemoteException, SQLException;

    public boolean isWritable(int column) throws RemoteException, SQLException;
}
