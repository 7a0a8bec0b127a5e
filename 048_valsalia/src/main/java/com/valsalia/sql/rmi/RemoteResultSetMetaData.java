/*
 * Declares, as an RMI remote interface, the column description of a result set held on the server.
 * Through a stub, a client can ask for column names, types and flags. Each call is a network round
 * trip that can fail with RemoteException as well as SQLException.
 */
package com.valsalia.sql.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Every method except getColumnCount takes a column number, which JDBC result set metadata counts
 * from 1.
 */
public interface RemoteResultSetMetaData extends Remote
{
    public abstract String getCatalogName(int i)
        throws RemoteException, SQLException;

    public abstract int getColumnCount()
        throws RemoteException, SQLException;

    public abstract int getColumnDisplaySize(int i)
        throws RemoteException, SQLException;

    public abstract String getColumnLabel(int i)
        throws RemoteException, SQLException;

    public abstract String getColumnName(int i)
        throws RemoteException, SQLException;

    public abstract int getColumnType(int i)
        throws RemoteException, SQLException;

    public abstract String getColumnTypeName(int i)
        throws RemoteException, SQLException;

    public abstract int getPrecision(int i)
        throws RemoteException, SQLException;

    public abstract int getScale(int i)
        throws RemoteException, SQLException;

    public abstract String getSchemaName(int i)
        throws RemoteException, SQLException;

    public abstract String getTableName(int i)
        throws RemoteException, SQLException;

    public abstract boolean isAutoIncrement(int i)
        throws RemoteException, SQLException;

    public abstract boolean isCaseSensitive(int i)
        throws RemoteException, SQLException;

    public abstract boolean isCurrency(int i)
        throws RemoteException, SQLException;

    public abstract boolean isDefinitelyWritable(int i)
        throws RemoteException, SQLException;

    /**
     * Returns an int rather than a boolean, as ResultSetMetaData.isNullable does, with its three
     * codes for no nulls, nullable and unknown.
     */
    public abstract int isNullable(int i)
        throws RemoteException, SQLException;

    public abstract boolean isReadOnly(int i)
        throws RemoteException, SQLException;

    public abstract boolean isSearchable(int i)
        throws RemoteException, SQLException;

    public abstract boolean isSigned(int i)
        throws RemoteException, SQLException;

    public abstract boolean isWritable(int i)
        throws RemoteException, SQLException;

    /**
     * Returns a class name as a string, so no class has to be loaded on the client to answer it.
     */
    public abstract String getColumnClassName(int i)
        throws RemoteException, SQLException;
}
