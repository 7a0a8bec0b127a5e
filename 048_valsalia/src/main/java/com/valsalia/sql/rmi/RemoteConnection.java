/*
 * Declares the RMI remote counterpart of a JDBC connection. A client holds a stub of it, and each
 * call runs on the server that exported the implementation. Methods that create statements or
 * metadata return further remote interfaces rather than JDBC objects, and the client side wraps
 * these for callers. Every method declares RemoteException for transport failures alongside
 * SQLException for database errors.
 */
package com.valsalia.sql.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.util.Map;

/**
 * Extending Remote lets RMI hand out stubs of implementations. Arguments and results that are not
 * remote themselves, such as Map, Savepoint and SQLWarning, are marshalled by serialization and
 * must be serializable to cross the connection.
 */
public interface RemoteConnection extends Remote
{
    public abstract RemoteStatement createStatement()
        throws RemoteException, SQLException;

    public abstract RemotePreparedStatement prepareStatement(String s)
        throws RemoteException, SQLException;

    /**
     * All three prepareCall overloads return RemoteCallableParameters rather than a statement
     * interface.
     */
    public abstract RemoteCallableParameters prepareCall(String s)
        throws RemoteException, SQLException;

    public abstract String nativeSQL(String s)
        throws RemoteException, SQLException;

    public abstract void setAutoCommit(boolean flag)
        throws RemoteException, SQLException;

    public abstract boolean getAutoCommit()
        throws RemoteException, SQLException;

    public abstract void commit()
        throws RemoteException, SQLException;

    public abstract void rollback()
        throws RemoteException, SQLException;

    public abstract void close()
        throws RemoteException, SQLException;

    public abstract boolean isClosed()
        throws RemoteException, SQLException;

    /**
     * Metadata also comes back as a remote stub, so each metadata query is another round trip.
     */
    public abstract RemoteDatabaseMetaData2 getMetaData()
        throws RemoteException, SQLException;

    public abstract void setReadOnly(boolean flag)
        throws RemoteException, SQLException;

    public abstract boolean isReadOnly()
        throws RemoteException, SQLException;

    public abstract void setCatalog(String s)
        throws RemoteException, SQLException;

    public abstract String getCatalog()
        throws RemoteException, SQLException;

    public abstract void setTransactionIsolation(int i)
        throws RemoteException, SQLException;

    public abstract int getTransactionIsolation()
        throws RemoteException, SQLException;

    public abstract SQLWarning getWarnings()
        throws RemoteException, SQLException;

    public abstract void clearWarnings()
        throws RemoteException, SQLException;

    /**
     * Same argument shape as java.sql.Connection.prepareCall(String, int, int), whose ints are the
     * result set type and concurrency.
     */
    public abstract RemoteCallableParameters prepareCall(String s, int i, int j)
        throws RemoteException, SQLException;

    /**
     * The map is marshalled in both directions, so its keys and values must be serializable.
     */
    public abstract void setTypeMap(Map map)
        throws RemoteException, SQLException;

    public abstract Map getTypeMap()
        throws RemoteException, SQLException;

    public abstract RemotePreparedStatement prepareStatement(String s, int i, int j)
        throws RemoteException, SQLException;

    /**
     * Same shape as java.sql.Connection.createStatement(int, int): result set type, then
     * concurrency.
     */
    public abstract RemoteStatement createStatement(int i, int j)
        throws RemoteException, SQLException;

    public abstract void setHoldability(int i)
        throws RemoteException, SQLException;

    public abstract int getHoldability()
        throws RemoteException, SQLException;

    public abstract Savepoint setSavepoint()
        throws RemoteException, SQLException;

    public abstract Savepoint setSavepoint(String s)
        throws RemoteException, SQLException;

    public abstract void rollback(Savepoint savepoint)
        throws RemoteException, SQLException;

    public abstract void releaseSavepoint(Savepoint savepoint)
        throws RemoteException, SQLException;

    /**
     * The three-int overloads match the java.sql.Connection shapes that add holdability after type
     * and concurrency.
     */
    public abstract RemoteStatement createStatement(int i, int j, int k)
        throws RemoteException, SQLException;

    public abstract RemotePreparedStatement prepareStatement(String s, int i, int j, int k)
        throws RemoteException, SQLException;

    public abstract RemoteCallableParameters prepareCall(String s, int i, int j, int k)
        throws RemoteException, SQLException;

    /**
     * These three overloads match the java.sql.Connection.prepareStatement shapes for generated
     * keys: a flag, an array of column indexes or an array of column names.
     */
    public abstract RemotePreparedStatement prepareStatement(String s, int i)
        throws RemoteException, SQLException;

    public abstract RemotePreparedStatement prepareStatement(String s, int ai[])
        throws RemoteException, SQLException;

    public abstract RemotePreparedStatement prepareStatement(String s, String as[])
        throws RemoteException, SQLException;
}
