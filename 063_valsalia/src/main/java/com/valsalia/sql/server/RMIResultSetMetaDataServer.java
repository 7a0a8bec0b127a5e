package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The server side of a remote ResultSetMetaData (missing from the first commit; its callers make it
 * from the server's ResultSetMetaData, which it holds and answers from).
 */
public class RMIResultSetMetaDataServer extends UnicastRemoteObject implements RemoteResultSetMetaData {
    private final ResultSetMetaData metaData;

    public RMIResultSetMetaDataServer(ResultSetMetaData metaData) throws RemoteException {
        super();
        this.metaData = metaData;
    }

    public String getCatalogName(int column) throws RemoteException, SQLException {
        return metaData.getCatalogName(column);
    }

    public String getColumnClassName(int column) throws RemoteException, SQLException {
        return metaData.getColumnClassName(column);
    }

    public int getColumnCount() throws RemoteException, SQLException {
        return metaData.getColumnCount();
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

    public int getColumnType(int column) throws RemoteException, SQLException {
        return metaData.getColumnType(column);
    }

    public String getColumnTypeName(int column) throws RemoteException, SQLException {
        return metaData.getColumnTypeName(column);
    }

    public int getPrecision(int column) throws RemoteException, SQLException {
        return metaData.getPrecision(column);
    }

    public int getScale(int column) throws RemoteException, SQLException {
        return metaData.getScale(column);
    }

    public String getSchemaName(int column) throws RemoteException, SQLException {
        return metaData.getSchemaName(column);
    }

    public String getTableName(int column) throws RemoteException, SQLException {
        return metaData.getTableName(column);
    }

    public boolean isAutoIncrement(int column) throws RemoteException, SQLException {
        return metaData.isAutoIncrement(column);
    }

    public boolean isCaseSensitive(int column) throws RemoteException, SQLException {
        return metaData.isCaseSensitive(column);
    }

    public boolean isCurrency(int column) throws RemoteException, SQLException {
        return metaData.isCurrency(column);
    }

    public boolean isDefinitelyWritable(int column) throws RemoteException, SQLException {
        return metaData.isDefinitelyWritable(column);
    }

    public int isNullable(int column) throws RemoteException, SQLException {
        return metaData.isNullable(column);
    }

    public boolean isReadOnly(int column) throws RemoteException, SQLException {
        return metaData.isReadOnly(column);
    }

    public boolean isSearchable(int column) throws RemoteException, SQLException {
        return metaData.isSearchable(column);
    }

    public boolean isSigned(int column) throws RemoteException, SQLException {
        return metaData.isSigned(column);
    }

    public boolean isWritable(int column) throws RemoteException, SQLException {
        return metaData.isWritable(column);
    }
}
