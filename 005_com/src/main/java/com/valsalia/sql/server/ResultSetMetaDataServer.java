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

    public String getCatalogName(int index) throws RemoteException, SQLException {
        return target.getCatalogName(index);
    }

    public String getColumnClassName(int index) throws RemoteException, SQLException {
        return target.getColumnClassName(index);
    }

    public int getColumnCount() throws RemoteException, SQLException {
        return target.getColumnCount();
    }

    public int getColumnDisplaySize(int index) throws RemoteException, SQLException {
        return target.getColumnDisplaySize(index);
    }

    public String getColumnLabel(int index) throws RemoteException, SQLException {
        return target.getColumnLabel(index);
    }

    public String getColumnName(int index) throws RemoteException, SQLException {
        return target.getColumnName(index);
    }

    public int getColumnType(int index) throws RemoteException, SQLException {
        return target.getColumnType(index);
    }

    public String getColumnTypeName(int index) throws RemoteException, SQLException {
        return target.getColumnTypeName(index);
    }

    public int getPrecision(int index) throws RemoteException, SQLException {
        return target.getPrecision(index);
    }

    public int getScale(int index) throws RemoteException, SQLException {
        return target.getScale(index);
    }

    public String getSchemaName(int index) throws RemoteException, SQLException {
        return target.getSchemaName(index);
    }

    public String getTableName(int index) throws RemoteException, SQLException {
        return target.getTableName(index);
    }

    public boolean isAutoIncrement(int index) throws RemoteException, SQLException {
        return target.isAutoIncrement(index);
    }

    public boolean isCaseSensitive(int index) throws RemoteException, SQLException {
        return target.isCaseSensitive(index);
    }

    public boolean isCurrency(int index) throws RemoteException, SQLException {
        return target.isCurrency(index);
    }

    public boolean isDefinitelyWritable(int index) throws RemoteException, SQLException {
        return target.isDefinitelyWritable(index);
    }

    public int isNullable(int index) throws RemoteException, SQLException {
        return target.isNullable(index);
    }

    public boolean isReadOnly(int index) throws RemoteException, SQLException {
        return target.isReadOnly(index);
    }

    public boolean isSearchable(int index) throws RemoteException, SQLException {
        return target.isSearchable(index);
    }

    public boolean isSigned(int index) throws RemoteException, SQLException {
        return target.isSigned(index);
    }

    public boolean isWritable(int index) throws RemoteException, SQLException {
        return target.isWritable(index);
    }
}
