package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** Serves the metadata of a result set over RMI. */
class RemoteResultSetMetaDataServer extends UnicastRemoteObject implements RemoteResultSetMetaData {
    private final ResultSetMetaData target;

    RemoteResultSetMetaDataServer(ResultSetMetaData target) throws RemoteException {
        this.target = target;
    }

    public String getCatalogName(int a0) throws RemoteException, SQLException {
        return target.getCatalogName(a0);
    }

    public String getColumnClassName(int a0) throws RemoteException, SQLException {
        return target.getColumnClassName(a0);
    }

    public int getColumnCount() throws RemoteException, SQLException {
        return target.getColumnCount();
    }

    public int getColumnDisplaySize(int a0) throws RemoteException, SQLException {
        return target.getColumnDisplaySize(a0);
    }

    public String getColumnLabel(int a0) throws RemoteException, SQLException {
        return target.getColumnLabel(a0);
    }

    public String getColumnName(int a0) throws RemoteException, SQLException {
        return target.getColumnName(a0);
    }

    public int getColumnType(int a0) throws RemoteException, SQLException {
        return target.getColumnType(a0);
    }

    public String getColumnTypeName(int a0) throws RemoteException, SQLException {
        return target.getColumnTypeName(a0);
    }

    public int getPrecision(int a0) throws RemoteException, SQLException {
        return target.getPrecision(a0);
    }

    public int getScale(int a0) throws RemoteException, SQLException {
        return target.getScale(a0);
    }

    public String getSchemaName(int a0) throws RemoteException, SQLException {
        return target.getSchemaName(a0);
    }

    public String getTableName(int a0) throws RemoteException, SQLException {
        return target.getTableName(a0);
    }

    public boolean isAutoIncrement(int a0) throws RemoteException, SQLException {
        return target.isAutoIncrement(a0);
    }

    public boolean isCaseSensitive(int a0) throws RemoteException, SQLException {
        return target.isCaseSensitive(a0);
    }

    public boolean isCurrency(int a0) throws RemoteException, SQLException {
        return target.isCurrency(a0);
    }

    public boolean isDefinitelyWritable(int a0) throws RemoteException, SQLException {
        return target.isDefinitelyWritable(a0);
    }

    public int isNullable(int a0) throws RemoteException, SQLException {
        return target.isNullable(a0);
    }

    public boolean isReadOnly(int a0) throws RemoteException, SQLException {
        return target.isReadOnly(a0);
    }

    public boolean isSearchable(int a0) throws RemoteException, SQLException {
        return target.isSearchable(a0);
    }

    public boolean isSigned(int a0) throws RemoteException, SQLException {
        return target.isSigned(a0);
    }

    public boolean isWritable(int a0) throws RemoteException, SQLException {
        return target.isWritable(a0);
    }

}
