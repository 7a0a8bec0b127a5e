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

    public String getCatalogName(int p0) throws RemoteException, SQLException {
        return metaData.getCatalogName(p0);
    }

    public String getColumnClassName(int p0) throws RemoteException, SQLException {
        return metaData.getColumnClassName(p0);
    }

    public int getColumnCount() throws RemoteException, SQLException {
        return metaData.getColumnCount();
    }

    public int getColumnDisplaySize(int p0) throws RemoteException, SQLException {
        return metaData.getColumnDisplaySize(p0);
    }

    public String getColumnLabel(int p0) throws RemoteException, SQLException {
        return metaData.getColumnLabel(p0);
    }

    public String getColumnName(int p0) throws RemoteException, SQLException {
        return metaData.getColumnName(p0);
    }

    public int getColumnType(int p0) throws RemoteException, SQLException {
        return metaData.getColumnType(p0);
    }

    public String getColumnTypeName(int p0) throws RemoteException, SQLException {
        return metaData.getColumnTypeName(p0);
    }

    public int getPrecision(int p0) throws RemoteException, SQLException {
        return metaData.getPrecision(p0);
    }

    public int getScale(int p0) throws RemoteException, SQLException {
        return metaData.getScale(p0);
    }

    public String getSchemaName(int p0) throws RemoteException, SQLException {
        return metaData.getSchemaName(p0);
    }

    public String getTableName(int p0) throws RemoteException, SQLException {
        return metaData.getTableName(p0);
    }

    public boolean isAutoIncrement(int p0) throws RemoteException, SQLException {
        return metaData.isAutoIncrement(p0);
    }

    public boolean isCaseSensitive(int p0) throws RemoteException, SQLException {
        return metaData.isCaseSensitive(p0);
    }

    public boolean isCurrency(int p0) throws RemoteException, SQLException {
        return metaData.isCurrency(p0);
    }

    public boolean isDefinitelyWritable(int p0) throws RemoteException, SQLException {
        return metaData.isDefinitelyWritable(p0);
    }

    public int isNullable(int p0) throws RemoteException, SQLException {
        return metaData.isNullable(p0);
    }

    public boolean isReadOnly(int p0) throws RemoteException, SQLException {
        return metaData.isReadOnly(p0);
    }

    public boolean isSearchable(int p0) throws RemoteException, SQLException {
        return metaData.isSearchable(p0);
    }

    public boolean isSigned(int p0) throws RemoteException, SQLException {
        return metaData.isSigned(p0);
    }

    public boolean isWritable(int p0) throws RemoteException, SQLException {
        return metaData.isWritable(p0);
    }
}
