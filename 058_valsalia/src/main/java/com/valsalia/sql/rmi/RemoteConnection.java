/*
 * Declares the connection operations a server publishes over Java RMI, following
 * java.sql.Connection method for method. It hands back remote statement, callable-statement and
 * metadata interfaces in place of JDBC objects. Every method declares RemoteException, which RMI
 * requires of a Remote interface, next to the SQLException raised by the database work on the
 * server.
 */
package com.valsalia.sql.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Map;

public interface RemoteConnection
    extends Remote {

    public void clearWarnings() throws RemoteException, SQLException;
    public void close() throws RemoteException, SQLException;
    public void commit() throws RemoteException, SQLException;
    /**
     * Returns the remote interface, not a java.sql.Statement; RemoteStatementClient is the class
     * here that adapts a RemoteStatement back to Statement.
     */
    public RemoteStatement createStatement() throws RemoteException, SQLException;
    public RemoteStatement createStatement(int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException;
    public boolean getAutoCommit() throws RemoteException, SQLException;
    public String getCatalog() throws RemoteException, SQLException;
    public RemoteDatabaseMetaData getMetaData() throws RemoteException, SQLException;
    public int getTransactionIsolation() throws RemoteException, SQLException;
    /**
     * Raw Map, as in the older JDBC signature; the map and its entries cross RMI as a result
     * value, so they must be serializable.
     */
    public Map getTypeMap() throws RemoteException, SQLException;
    /**
     * SQLWarning is a Throwable and so Serializable; RMI delivers the chain by value, as a copy
     * rather than a live view of the server's warnings.
     */
    public SQLWarning getWarnings() throws RemoteException, SQLException;
    public boolean isClosed() throws RemoteException, SQLException;
    public boolean isReadOnly() throws RemoteException, SQLException;
    public String nativeSQL(String sql) throws RemoteException, SQLException;
    public RemoteCallableStatement prepareCall(String sql) throws RemoteException, SQLException;
    public RemoteCallableStatement prepareCall(String sql,
										int resultSetType,
										int resultSetConcurrency) throws RemoteException, SQLException;
    public RemotePreparedStatement prepareStatement(String sql) throws RemoteException, SQLException;
    public RemotePreparedStatement prepareStatement(String sql,
										int resultSetType,
										int resultSetConcurrency) throws RemoteException, SQLException;
    public void rollback() throws RemoteException, SQLException;
    public void setAutoCommit(boolean autoCommit) throws RemoteException, SQLException;
    public void setCatalog(String catalog) throws RemoteException, SQLException;
    public void setReadOnly(boolean readOnly) throws RemoteException, SQLException;
    public void setTransactionIsolation(int level) throws RemoteException, SQLException;
    public void setTypeMap(Map map) throws RemoteException, SQLException;
}
