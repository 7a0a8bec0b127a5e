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

    public boolean isAutoIncrement(int column) throws RemoteException, SQLException {
        return metaData.isAutoIncrement(column);
    }

    public boolean isCaseSensitive(int column) throws RemoteException, SQLException {
        return metaData.isCaseSensitive(column);
    }

    public boolean isSearchable(int column) throws RemoteException, SQLException {
        return metaData.isSearchable(column);
    }

    public boolean isCurrency(int column) throws RemoteException, SQLException {
        return metaData.isCurrency(column);
    }

    public int isNullable(int column) throws RemoteException, SQLException {
        return metaData.isNullable(column);
    }

    public boolean isSigned(int column) throws RemoteException, SQLException {
        return metaData.isSigned(column);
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

    public String getSchemaName(int column) throws RemoteException, SQLException {
        return metaData.getSchemaName(column);
    }

    public int getPrecision(int column) throws RemoteException, SQLException {
        return metaData.getPrecision(column);
    }

    public int getScale(int column) throws RemoteException, SQLException {
        return metaData.getScale(column);
    }

    public String getTableName(int column) throws RemoteException, SQLException {
        return metaData.getTableName(column);
    }

    public String getCatalogName(int column) throws RemoteException, SQLException {
        return metaData.getCatalogName(column);
    }

    public int getColumnType(int column) throws RemoteException, SQLException {
        return metaData.getColumnType(column);
    }

    public String getColumnTypeName(int column) throws RemoteException, SQLException {
        return metaData.getColumnTypeName(column);
    }

    public boolean isReadOnly(int column) throws RemoteException, SQLException {
        return metaData.isReadOnly(column);
    }

    public boolean isWritable(int column) throws RemoteException, SQLException {
        return metaData.isWritable(column);
    }

    public boolean isDefinitelyWritable(int column) throws RemoteException, SQLException {
        return metaData.isDefinitelyWritable(column);
    }

    public String getColumnClassName(int column) throws RemoteException, SQLException {
        return metaData.getColumnClassName(column);
    }
}
