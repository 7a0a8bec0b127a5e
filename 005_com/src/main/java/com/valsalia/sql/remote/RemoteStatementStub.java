package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Server side of a RemotePreparedStatement2, reached over RMI: the client keeps the parameters and
 * sends them with each execution as type, setter code and value arrays.
 */
public interface RemoteStatementStub extends RemoteStatement {
    void setParameters(byte[] types, byte[] setters, Object[] values) throws RemoteException, SQLException;
    RemoteResultSetStub executeQuery(byte[] types, byte[] setters, Object[] values) throws RemoteException, SQLException;
    int executeUpdate(byte[] types, byte[] setters, Object[] values) throws RemoteException, SQLException;
    boolean execute(byte[] types, byte[] setters, Object[] values) throws RemoteException, SQLException;
    void clearParameters() throws RemoteException, SQLException;
    RemoteMetaData getMetaData() throws RemoteException, SQLException;
    void addBatch() throws RemoteException, SQLException;
    ParameterMetaData getParameterMetaData() throws RemoteException, SQLException;
}
