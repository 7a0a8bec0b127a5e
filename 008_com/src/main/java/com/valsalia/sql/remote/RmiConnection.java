package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * The server's connection as the RMI driver calls it: each call is one round trip; its statements
 * and metadata come back as remote objects.
 */
public interface RmiConnection extends Remote {
    void abort(java.util.concurrent.Executor arg0) throws RemoteException, SQLException;
    void clearWarnings() throws RemoteException, SQLException;
    void close() throws RemoteException, SQLException;
    void commit() throws RemoteException, SQLException;
    java.sql.Array createArrayOf(String arg0, Object[] arg1) throws RemoteException, SQLException;
    RemoteStatement createStatement() throws RemoteException, SQLException;
    RemoteStatement createStatement(int arg0, int arg1, int arg2) throws RemoteException, SQLException;
    RemoteStatement createStatement(int arg0, int arg1) throws RemoteException, SQLException;
    java.sql.Struct createStruct(String arg0, Object[] arg1) throws RemoteException, SQLException;
    boolean getAutoCommit() throws RemoteException, SQLException;
    String getCatalog() throws RemoteException, SQLException;
    java.util.Properties getClientInfo() throws RemoteException, SQLException;
    String getClientInfo(String arg0) throws RemoteException, SQLException;
    int getHoldability() throws RemoteException, SQLException;
    RmiDatabaseMetaData getMetaData() throws RemoteException, SQLException;
    int getNetworkTimeout() throws RemoteException, SQLException;
    String getSchema() throws RemoteException, SQLException;
    int getTransactionIsolation() throws RemoteException, SQLException;
    java.util.Map getTypeMap() throws RemoteException, SQLException;
    java.sql.SQLWarning getWarnings() throws RemoteException, SQLException;
    boolean isClosed() throws RemoteException, SQLException;
    boolean isReadOnly() throws RemoteException, SQLException;
    boolean isValid(int arg0) throws RemoteException, SQLException;
    String nativeSQL(String arg0) throws RemoteException, SQLException;
    RmiCallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws RemoteException, SQLException;
    RmiCallableStatement prepareCall(String arg0, int arg1, int arg2) throws RemoteException, SQLException;
    RmiCallableStatement prepareCall(String arg0) throws RemoteException, SQLException;
    RmiPreparedStatement prepareStatement(String arg0, int[] arg1) throws RemoteException, SQLException;
    RmiPreparedStatement prepareStatement(String arg0, String[] arg1) throws RemoteException, SQLException;
    RmiPreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws RemoteException, SQLException;
    RmiPreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws RemoteException, SQLException;
    RmiPreparedStatement prepareStatement(String arg0, int arg1) throws RemoteException, SQLException;
    RmiPreparedStatement prepareStatement(String arg0) throws RemoteException, SQLException;
    void releaseSavepoint(java.sql.Savepoint arg0) throws RemoteException, SQLException;
    void rollback() throws RemoteException, SQLException;
    void rollback(java.sql.Savepoint arg0) throws RemoteException, SQLException;
    void setAutoCommit(boolean arg0) throws RemoteException, SQLException;
    void setCatalog(String arg0) throws RemoteException, SQLException;
    void setClientInfo(String arg0, String arg1) throws RemoteException, java.sql.SQLClientInfoException;
    void setClientInfo(java.util.Properties arg0) throws RemoteException, java.sql.SQLClientInfoException;
    void setHoldability(int arg0) throws RemoteException, SQLException;
    void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws RemoteException, SQLException;
    void setReadOnly(boolean arg0) throws RemoteException, SQLException;
    java.sql.Savepoint setSavepoint() throws RemoteException, SQLException;
    java.sql.Savepoint setSavepoint(String arg0) throws RemoteException, SQLException;
    void setSchema(String arg0) throws RemoteException, SQLException;
    void setTransactionIsolation(int arg0) throws RemoteException, SQLException;
    void setTypeMap(java.util.Map arg0) throws RemoteException, SQLException;
}
