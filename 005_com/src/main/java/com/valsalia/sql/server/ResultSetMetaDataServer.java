package com.valsalia.sql.server;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSetMetaData;
import com.valsalia.sql.remote.RemoteMetaData;

/**
 * Server object of a ResultSetMetaDataWrapper.
 */
public class ResultSetMetaDataServer extends UnicastRemoteObject implements RemoteMetaData {
    protected final ResultSetMetaData target;

    protected ResultSetMetaDataServer(ResultSetMetaData target) throws RemoteException {
        this.target = target;
    }

    /** The exported server object for the given JDBC object, or null for null. */
    static ResultSetMetaDataServer wrap(ResultSetMetaData target) throws RemoteException {
        return target == null ? null : new ResultSetMetaDataServer(target);
    }

    public String getCatalogName(int column) throws RemoteException, SQLException {
        return target.getCatalogName(column);
    }

    public String getColumnClassName(int column) throws RemoteException, SQLException {
        return target.getColumnClassName(column);
    }

    public int getColumnCount() throws RemoteException, SQLException {
        return target.getColumnCount();
    }

    public int getColumnDisplaySize(int column) throws RemoteException, SQLException {
        return target.getColumnDisplaySize(column);
    }

    public String getColumnLabel(int column) throws RemoteException, SQLException {
        return target.getColumnLabel(column);
    }

    public String getColumnName(int column) throws RemoteException, SQLException {
        return target.getColumnName(column);
    }

    public int getColumnType(int column) throws RemoteException, SQLException {
        return target.getColumnType(column);
    }

    public String getColumnTypeName(int column) throws RemoteException, SQLException {
        return target.getColumnTypeName(column);
    }

    public int getPrecision(int column) throws RemoteException, SQLException {
        return target.getPrecision(column);
    }

    public int getScale(int column) throws RemoteException, SQLException {
        return target.getScale(column);
    }

    public String getSchemaName(int column) throws RemoteException, SQLException {
        return target.getSchemaName(column);
    }

    public String getTableName(int column) throws RemoteException, SQLException {
        return target.getTableName(column);
    }

    public boolean isAutoIncrement(int column) throws RemoteException, SQLException {
        return target.isAutoIncrement(column);
    }

    public boolean isCaseSensitive(int column) throws RemoteException, SQLException {
        return target.isCaseSensitive(column);
    }

    public boolean isCurrency(int column) throws RemoteException, SQLException {
        return target.isCurrency(column);
    }

    public boolean isDefinitelyWritable(int column) throws RemoteException, SQLException {
        return target.isDefinitelyWritable(column);
    }

    public int isNullable(int column) throws RemoteException, SQLException {
        return target.isNullable(column);
    }

    public boolean isReadOnly(int column) throws RemoteException, SQLException {
        return target.isReadOnly(column);
    }

    public boolean isSearchable(int column) throws RemoteException, SQLException {
        return target.isSearchable(column);
    }

    public boolean isSigned(int column) throws RemoteException, SQLException {
        return target.isSigned(column);
    }

    public boolean isWritable(int column) throws RemoteException, SQLException {
        return target.isWritable(column);
    }
}
