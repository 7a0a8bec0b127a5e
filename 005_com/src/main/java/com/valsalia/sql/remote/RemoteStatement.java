package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Server side of a StatementWrapper, reached over RMI.
 */
public interface RemoteStatement extends Remote {
    void addBatch(String name) throws RemoteException, SQLException;
    void cancel() throws RemoteException, SQLException;
    void clearBatch() throws RemoteException, SQLException;
    void clearWarnings() throws RemoteException, SQLException;
    void close() throws RemoteException, SQLException;
    void closeOnCompletion() throws RemoteException, SQLException;
    boolean execute(String name) throws RemoteException, SQLException;
    boolean execute(String name, String[] strings) throws RemoteException, SQLException;
    boolean execute(String name, int[] ints) throws RemoteException, SQLException;
    boolean execute(String name, int index) throws RemoteException, SQLException;
    int[] executeBatch() throws RemoteException, SQLException;
    RemoteResultSetStub executeQuery(String name) throws RemoteException, SQLException;
    int executeUpdate(String name) throws RemoteException, SQLException;
    int executeUpdate(String name, String[] strings) throws RemoteException, SQLException;
    int executeUpdate(String name, int index) throws RemoteException, SQLException;
    int executeUpdate(String name, int[] ints) throws RemoteException, SQLException;
    int getFetchDirection() throws RemoteException, SQLException;
    int getFetchSize() throws RemoteException, SQLException;
    RemoteResultSetStub getGeneratedKeys() throws RemoteException, SQLException;
    int getMaxFieldSize() throws RemoteException, SQLException;
    int getMaxRows() throws RemoteException, SQLException;
    boolean getMoreResults() throws RemoteException, SQLException;
    boolean getMoreResults(int index) throws RemoteException, SQLException;
    int getQueryTimeout() throws RemoteException, SQLException;
    RemoteResultSetStub getResultSet() throws RemoteException, SQLException;
    int getResultSetConcurrency() throws RemoteException, SQLException;
    int getResultSetHoldability() throws RemoteException, SQLException;
    int getResultSetType() throws RemoteException, SQLException;
    int getUpdateCount() throws RemoteException, SQLException;
    SQLWarning getWarnings() throws RemoteException, SQLException;
    boolean isCloseOnCompletion() throws RemoteException, SQLException;
    boolean isClosed() throws RemoteException, SQLException;
    boolean isPoolable() throws RemoteException, SQLException;
    void setCursorName(String name) throws RemoteException, SQLException;
    void setEscapeProcessing(boolean value) throws RemoteException, SQLException;
    void setFetchDirection(int index) throws RemoteException, SQLException;
    void setFetchSize(int index) throws RemoteException, SQLException;
    void setMaxFieldSize(int index) throws RemoteException, SQLException;
    void setMaxRows(int index) throws RemoteException, SQLException;
    void setPoolable(boolean value) throws RemoteException, SQLException;
    void setQueryTimeout(int index) throws RemoteException, SQLException;
}
