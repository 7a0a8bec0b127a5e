package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.util.Map;
import java.util.Properties;

/**
 * Server side of a RemoteConnection, reached over RMI.
 */
public interface RemoteConnectionStub extends Remote {
    void clearWarnings() throws RemoteException, SQLException;
    void close() throws RemoteException, SQLException;
    void commit() throws RemoteException, SQLException;
    RemoteStatement createStatement() throws RemoteException, SQLException;
    RemoteStatement createStatement(int index1, int index2) throws RemoteException, SQLException;
    RemoteStatement createStatement(int index1, int index2, int index3) throws RemoteException, SQLException;
    boolean getAutoCommit() throws RemoteException, SQLException;
    String getCatalog() throws RemoteException, SQLException;
    Properties getClientInfo() throws RemoteException, SQLException;
    String getClientInfo(String name) throws RemoteException, SQLException;
    int getHoldability() throws RemoteException, SQLException;
    RemoteDatabaseMetaData getMetaData() throws RemoteException, SQLException;
    String getSchema() throws RemoteException, SQLException;
    int getTransactionIsolation() throws RemoteException, SQLException;
    Map getTypeMap() throws RemoteException, SQLException;
    SQLWarning getWarnings() throws RemoteException, SQLException;
    boolean isClosed() throws RemoteException, SQLException;
    boolean isReadOnly() throws RemoteException, SQLException;
    boolean isValid(int index) throws RemoteException, SQLException;
    String nativeSQL(String name) throws RemoteException, SQLException;
    RemoteCallableStub prepareCall(String name) throws RemoteException, SQLException;
    RemoteCallableStub prepareCall(String name, int index1, int index2) throws RemoteException, SQLException;
    RemoteCallableStub prepareCall(String name, int index1, int index2, int index3) throws RemoteException, SQLException;
    RemoteStatementStub prepareStatement(String name) throws RemoteException, SQLException;
    RemoteStatementStub prepareStatement(String name, String[] strings) throws RemoteException, SQLException;
    RemoteStatementStub prepareStatement(String name, int index) throws RemoteException, SQLException;
    RemoteStatementStub prepareStatement(String name, int[] ints) throws RemoteException, SQLException;
    RemoteStatementStub prepareStatement(String name, int index1, int index2) throws RemoteException, SQLException;
    RemoteStatementStub prepareStatement(String name, int index1, int index2, int index3) throws RemoteException, SQLException;
    void releaseSavepoint(Savepoint savepoint) throws RemoteException, SQLException;
    void rollback() throws RemoteException, SQLException;
    void rollback(Savepoint savepoint) throws RemoteException, SQLException;
    void setAutoCommit(boolean value) throws RemoteException, SQLException;
    void setCatalog(String name) throws RemoteException, SQLException;
    void setClientInfo(Properties properties) throws RemoteException, SQLException;
    void setClientInfo(String name1, String name2) throws RemoteException, SQLException;
    void setHoldability(int index) throws RemoteException, SQLException;
    void setReadOnly(boolean value) throws RemoteException, SQLException;
    Savepoint setSavepoint() throws RemoteException, SQLException;
    Savepoint setSavepoint(String name) throws RemoteException, SQLException;
    void setSchema(String name) throws RemoteException, SQLException;
    void setTransactionIsolation(int index) throws RemoteException, SQLException;
    void setTypeMap(Map map) throws RemoteException, SQLException;
}
