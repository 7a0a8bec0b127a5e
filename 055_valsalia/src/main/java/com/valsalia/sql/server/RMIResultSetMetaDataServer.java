package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteMetaData;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

/**
 * Serves a result set's metadata to RMI clients.
 */
public class RMIResultSetMetaDataServer extends UnicastRemoteObject implements RemoteMetaData {
    private final java.sql.ResultSetMetaData metaData;

    public RMIResultSetMetaDataServer(java.sql.ResultSetMetaData metaData) throws RemoteException {
        this.metaData = metaData;
    }

    public int getColumnCount() throws RemoteException, SQLException {
        return metaData.getColumnCount();
    }

    public boolean isAutoIncrement(int a0) throws RemoteException, SQLException {
        return metaData.isAutoIncrement(a0);
    }

    public boolean isCaseSensitive(int a0) throws RemoteException, SQLException {
        return metaData.isCaseSensitive(a0);
    }

    public boolean isSearchable(int a0) throws RemoteException, SQLException {
        return metaData.isSearchable(a0);
    }

    public boolean isCurrency(int a0) throws RemoteException, SQLException {
        return metaData.isCurrency(a0);
    }

    public int isNullable(int a0) throws RemoteException, SQLException {
        return metaData.isNullable(a0);
    }

    public boolean isSigned(int a0) throws RemoteException, SQLException {
        return metaData.isSigned(a0);
    }

    public int getColumnDisplaySize(int a0) throws RemoteException, SQLException {
        return metaData.getColumnDisplaySize(a0);
    }

    public String getColumnLabel(int a0) throws RemoteException, SQLException {
        return metaData.getColumnLabel(a0);
    }

    public String getColumnName(int a0) throws RemoteException, SQLException {
        return metaData.getColumnName(a0);
    }

    public String getSchemaName(int a0) throws RemoteException, SQLException {
        return metaData.getSchemaName(a0);
    }

    public int getPrecision(int a0) throws RemoteException, SQLException {
        return metaData.getPrecision(a0);
    }

    public int getScale(int a0) throws RemoteException, SQLException {
        return metaData.getScale(a0);
    }

    public String getTableName(int a0) throws RemoteException, SQLException {
        return metaData.getTableName(a0);
    }

    public String getCatalogName(int a0) throws RemoteException, SQLException {
        return metaData.getCatalogName(a0);
    }

    public int getColumnType(int a0) throws RemoteException, SQLException {
        return metaData.getColumnType(a0);
    }

    public String getColumnTypeName(int a0) throws RemoteException, SQLException {
        return metaData.getColumnTypeName(a0);
    }

    public boolean isReadOnly(int a0) throws RemoteException, SQLException {
        return metaData.isReadOnly(a0);
    }

    public boolean isWritable(int a0) throws RemoteException, SQLException {
        return metaData.isWritable(a0);
    }

    public boolean isDefinitelyWritable(int a0) throws RemoteException, SQLException {
        return metaData.isDefinitelyWritable(a0);
    }

    public String getColumnClassName(int a0) throws RemoteException, SQLException {
        return metaData.getColumnClassName(a0);
    }
}
