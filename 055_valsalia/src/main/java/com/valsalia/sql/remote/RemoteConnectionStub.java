package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Remote view of a connection; each method is one remote call, and statements and metadata come
 * back as remote objects.
 */
public interface RemoteConnectionStub extends Remote {
    RemoteStatementStub createStatement() throws RemoteException, SQLException;

    RemoteStatementHandle prepareStatement(String a0) throws RemoteException, SQLException;

    RemoteCallableStatementHandle prepareCall(String a0) throws RemoteException, SQLException;

    String nativeSQL(String a0) throws RemoteException, SQLException;

    void setAutoCommit(boolean a0) throws RemoteException, SQLException;

    boolean getAutoCommit() throws RemoteException, SQLException;

    void commit() throws RemoteException, SQLException;

    void rollback() throws RemoteException, SQLException;

    void close() throws RemoteException, SQLException;

    boolean isClosed() throws RemoteException, SQLException;

    RemoteDatabaseMetaDataStub getMetaData() throws RemoteException, SQLException;

    void setReadOnly(boolean a0) throws RemoteException, SQLException;

    boolean isReadOnly() throws RemoteException, SQLException;

    void setCatalog(String a0) throws RemoteException, SQLException;

    String getCatalog() throws RemoteException, SQLException;

    void setTransactionIsolation(int a0) throws RemoteException, SQLException;

    int getTransactionIsolation() throws RemoteException, SQLException;

    java.sql.SQLWarning getWarnings() throws RemoteException, SQLException;

    void clearWarnings() throws RemoteException, SQLException;

    RemoteStatementStub createStatement(int a0, int a1) throws RemoteException, SQLException;

    RemoteStatementHandle prepareStatement(String a0, int a1, int a2) throws RemoteException, SQLException;

    RemoteCallableStatementHandle prepareCall(String a0, int a1, int a2) throws RemoteException, SQLException;

    void setHoldability(int a0) throws RemoteException, SQLException;

    int getHoldability() throws RemoteException, SQLException;

    java.sql.Savepoint setSavepoint() throws RemoteException, SQLException;

    java.sql.Savepoint setSavepoint(String a0) throws RemoteException, SQLException;

    void rollback(java.sql.Savepoint a0) throws RemoteException, SQLException;

    void releaseSavepoint(java.sql.Savepoint a0) throws RemoteException, SQLException;

    RemoteStatementStub createStatement(int a0, int a1, int a2) throws RemoteException, SQLException;

    RemoteStatementHandle prepareStatement(String a0, int a1, int a2, int a3) throws RemoteException, SQLException;

    RemoteCallableStatementHandle prepareCall(String a0, int a1, int a2, int a3) throws RemoteException, SQLException;

    RemoteStatementHandle prepareStatement(String a0, int a1) throws RemoteException, SQLException;

    RemoteStatementHandle prepareStatement(String a0, int[] a1) throws RemoteException, SQLException;

    RemoteStatementHandle prepareStatement(String a0, String[] a1) throws RemoteException, SQLException;

    java.util.Map<String, Class<?>> getTypeMap() throws RemoteException, SQLException;

    void setTypeMap(java.util.Map<String, Class<?>> map) throws RemoteException, SQLException;
}
