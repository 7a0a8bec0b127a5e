package com.valsalia.sql;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

/**
 * A connection on a driver server, as HxttConnection reaches it over RMI.
 */
public interface HxttConnectionInterface extends Remote {
    void clearWarnings() throws RemoteException, SQLException;

    void close() throws RemoteException, SQLException;

    void commit() throws RemoteException, SQLException;

    Statement createStatement() throws RemoteException, SQLException;

    HxttStatementInterface createStatement(int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException;

    boolean getAutoCommit() throws RemoteException, SQLException;

    String getCatalog() throws RemoteException, SQLException;

    DatabaseMetaData getMetaData() throws RemoteException, SQLException;

    int getTransactionIsolation() throws RemoteException, SQLException;

    Map getTypeMap() throws RemoteException, SQLException;

    SQLWarning getWarnings() throws RemoteException, SQLException;

    boolean isClosed() throws RemoteException, SQLException;

    boolean isReadOnly() throws RemoteException, SQLException;

    String nativeSQL(String sql) throws RemoteException, SQLException;

    PreparedStatement prepareStatement(String sql) throws RemoteException, SQLException;

    HxttPreparedStatementInterface prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException;

    void rollback() throws RemoteException, SQLException;

    void setAutoCommit(boolean autoCommit) throws RemoteException, SQLException;

    void setCatalog(String catalog) throws RemoteException, SQLException;

    void setReadOnly(boolean readOnly) throws RemoteException, SQLException;

    void setTransactionIsolation(int level) throws RemoteException, SQLException;

    void setTypeMap(Map map) throws RemoteException, SQLException;
}
