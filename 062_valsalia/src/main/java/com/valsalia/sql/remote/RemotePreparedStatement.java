package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The prepared statement that a remote server hands out over RMI: a remote statement whose
 * parameters travel as their type codes and values. Written from its RMI stub and server.
 */
public interface RemotePreparedStatement extends RemoteStatement {

    void addBatch() throws RemoteException, SQLException;

    void clearParameters() throws RemoteException, SQLException;

    boolean execute(byte[] ptypes, byte[] atypes, Object[] values) throws RemoteException, SQLException;

    RemoteResultSet2 executeQuery(byte[] ptypes, byte[] atypes, Object[] values) throws RemoteException, SQLException;

    int executeUpdate(byte[] ptypes, byte[] atypes, Object[] values) throws RemoteException, SQLException;

    RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;

    ParameterMetaData getParameterMetaData() throws RemoteException, SQLException;

    void setParameters(byte[] ptypes, byte[] atypes, Object[] values) throws RemoteException, SQLException;
}
