package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.io.*;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Map;

/**
 * The server's statement as the RMI driver calls it: each call is one round trip, and result sets come back as RemoteResultSet2.
 */
public interface RemoteStatement extends Remote {
    void addBatch(String arg0) throws RemoteException, SQLException;
    void cancel() throws RemoteException, SQLException;
    void clearBatch() throws RemoteException, SQLException;
    void clearWarnings() throws RemoteException, SQLException;
    void close() throws RemoteException, SQLException;
    void closeOnCompletion() throws RemoteException, SQLException;
    boolean execute(String arg0) throws RemoteException, SQLException;
    boolean execute(String arg0, String[] arg1) throws RemoteException, SQLException;
    boolean execute(String arg0, int arg1) throws RemoteException, SQLException;
    boolean execute(String arg0, int[] arg1) throws RemoteException, SQLException;
    int[] executeBatch() throws RemoteException, SQLException;
    long[] executeLargeBatch() throws RemoteException, SQLException;
    long executeLargeUpdate(String arg0) throws RemoteException, SQLException;
    long executeLargeUpdate(String arg0, String[] arg1) throws RemoteException, SQLException;
    long executeLargeUpdate(String arg0, int arg1) throws RemoteException, SQLException;
    long executeLargeUpdate(String arg0, int[] arg1) throws RemoteException, SQLException;
    RemoteResultSet2 executeQuery(String arg0) throws RemoteException, SQLException;
    int executeUpdate(String arg0) throws RemoteException, SQLException;
    int executeUpdate(String arg0, String[] arg1) throws RemoteException, SQLException;
    int executeUpdate(String arg0, int arg1) throws RemoteException, SQLException;
    int executeUpdate(String arg0, int[] arg1) throws RemoteException, SQLException;
    int getFetchDirection() throws RemoteException, SQLException;
    int getFetchSize() throws RemoteException, SQLException;
    RemoteResultSet2 getGeneratedKeys() throws RemoteException, SQLException;
    long getLargeMaxRows() throws RemoteException, SQLException;
    long getLargeUpdateCount() throws RemoteException, SQLException;
    int getMaxFieldSize() throws RemoteException, SQLException;
    int getMaxRows() throws RemoteException, SQLException;
    boolean getMoreResults() throws RemoteException, SQLException;
    boolean getMoreResults(int arg0) throws RemoteException, SQLException;
    int getQueryTimeout() throws RemoteException, SQLException;
    RemoteResultSet2 getResultSet() throws RemoteException, SQLException;
    int getResultSetConcurrency() throws RemoteException, SQLException;
    int getResultSetHoldability() throws RemoteException, SQLException;
    int getResultSetType() throws RemoteException, SQLException;
    int getUpdateCount() throws RemoteException, SQLException;
    SQLWarning getWarnings() throws RemoteException, SQLException;
    boolean isCloseOnCompletion() throws RemoteException, SQLException;
    boolean isClosed() throws RemoteException, SQLException;
    boolean isPoolable() throws RemoteException, SQLException;
    void setCursorName(String arg0) throws RemoteException, SQLException;
    void setEscapeProcessing(boolean arg0) throws RemoteException, SQLException;
    void setFetchDirection(int arg0) throws RemoteException, SQLException;
    void setFetchSize(int arg0) throws RemoteException, SQLException;
    void setLargeMaxRows(long arg0) throws RemoteException, SQLException;
    void setMaxFieldSize(int arg0) throws RemoteException, SQLException;
    void setMaxRows(int arg0) throws RemoteException, SQLException;
    void setPoolable(boolean arg0) throws RemoteException, SQLException;
    void setQueryTimeout(int arg0) throws RemoteException, SQLException;
}
