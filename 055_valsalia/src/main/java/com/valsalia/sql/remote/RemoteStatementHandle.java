package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Remote view of a prepared statement. The parameters travel with each call as three arrays
 * indexed by parameter index - 1: a state flag (2 for a set value), the setter's type code and the
 * value.
 */
public interface RemoteStatementHandle extends RemoteStatementStub {
    void setParameters(byte[] flags, byte[] types, Object[] values) throws RemoteException, SQLException;

    RemoteResultSet2 executeQuery(byte[] flags, byte[] types, Object[] values) throws RemoteException, SQLException;

    int executeUpdate(byte[] flags, byte[] types, Object[] values) throws RemoteException, SQLException;

    boolean execute(byte[] flags, byte[] types, Object[] values) throws RemoteException, SQLException;

    void clearParameters() throws RemoteException, SQLException;

    RemoteMetaData getMetaData() throws RemoteException, SQLException;

    void addBatch() throws RemoteException, SQLException;

    ParameterMetaData getParameterMetaData() throws RemoteException, SQLException;
}
