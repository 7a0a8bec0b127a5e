package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Remote view of a statement; each method is one remote call. Result sets come back as remote result sets.
 */
public interface RemoteStatementStub extends Remote {
    RemoteResultSet2 executeQuery(String a0) throws RemoteException, SQLException;

    int executeUpdate(String a0) throws RemoteException, SQLException;

    void close() throws RemoteException, SQLException;

    int getMaxFieldSize() throws RemoteException, SQLException;

    void setMaxFieldSize(int a0) throws RemoteException, SQLException;

    int getMaxRows() throws RemoteException, SQLException;

    void setMaxRows(int a0) throws RemoteException, SQLException;

    void setEscapeProcessing(boolean a0) throws RemoteException, SQLException;

    int getQueryTimeout() throws RemoteException, SQLException;

    void setQueryTimeout(int a0) throws RemoteException, SQLException;

    void cancel() throws RemoteException, SQLException;

    java.sql.SQLWarning getWarnings() throws RemoteException, SQLException;

    void clearWarnings() throws RemoteException, SQLException;

    void setCursorName(String a0) throws RemoteException, SQLException;

    boolean execute(String a0) throws RemoteException, SQLException;

    RemoteResultSet2 getResultSet() throws RemoteException, SQLException;

    int getUpdateCount() throws RemoteException, SQLException;

    boolean getMoreResults() throws RemoteException, SQLException;

    void setFetchDirection(int a0) throws RemoteException, SQLException;

    int getFetchDirection() throws RemoteException, SQLException;

    void setFetchSize(int a0) throws RemoteException, SQLException;

    int getFetchSize() throws RemoteException, SQLException;

    int getResultSetConcurrency() throws RemoteException, SQLException;

    int getResultSetType() throws RemoteException, SQLException;

    void addBatch(String a0) throws RemoteException, SQLException;

    void clearBatch() throws RemoteException, SQLException;

    int[] executeBatch() throws RemoteException, SQLException;

    boolean getMoreResults(int a0) throws RemoteException, SQLException;

    RemoteResultSet2 getGeneratedKeys() throws RemoteException, SQLException;

    int executeUpdate(String a0, int a1) throws RemoteException, SQLException;

    int executeUpdate(String a0, int[] a1) throws RemoteException, SQLException;

    int executeUpdate(String a0, String[] a1) throws RemoteException, SQLException;

    boolean execute(String a0, int a1) throws RemoteException, SQLException;

    boolean execute(String a0, int[] a1) throws RemoteException, SQLException;

    boolean execute(String a0, String[] a1) throws RemoteException, SQLException;

    int getResultSetHoldability() throws RemoteException, SQLException;

    boolean isClosed() throws RemoteException, SQLException;

    void setPoolable(boolean a0) throws RemoteException, SQLException;

    boolean isPoolable() throws RemoteException, SQLException;

    void closeOnCompletion() throws RemoteException, SQLException;

    boolean isCloseOnCompletion() throws RemoteException, SQLException;
}
