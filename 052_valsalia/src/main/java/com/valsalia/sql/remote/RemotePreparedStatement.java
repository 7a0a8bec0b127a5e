/*
 * Declares the calls a remote prepared statement accepts: execute variants that each take arrays
 * of types, flags and values, plus reset, result-set metadata, close and parameter metadata, all
 * of which may throw RemoteException or SQLException.
 */
package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

public interface RemotePreparedStatement extends RemoteStatement
{
    /**
     * The four execute variants differ only in what they return: nothing, a statement handle, an
     * update count or a boolean.
     */
    void sendExecute(byte[] types,byte[] flags,Object[] values) throws RemoteException,SQLException;
    RemoteStatementHandle sendExecuteQuery(byte[] types,byte[] flags,Object[] values) throws RemoteException,SQLException;
    int sendExecuteUpdate(byte[] types,byte[] flags,Object[] values) throws RemoteException,SQLException;
    boolean sendExecuteAny(byte[] types,byte[] flags,Object[] values) throws RemoteException,SQLException;

    void resetRemote() throws RemoteException,SQLException;
    RemoteResultSetMetaData getResultSetMetaData() throws RemoteException,SQLException;
    void closeRemote() throws RemoteException,SQLException;
    ParameterMetaData getParameterMetaDataRemote() throws RemoteException,SQLException;

}
