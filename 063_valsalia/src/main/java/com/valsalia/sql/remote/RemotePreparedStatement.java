/*
 * Declares the remote-call contract for a prepared statement whose executions carry parameter
 * values, their types and a scale array. Every call can fail with RemoteException as well as
 * SQLException.
 */
package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;


public interface RemotePreparedStatement extends RemoteStatement {

    /**
     * Takes the same three arguments as each execute variant below, with values and types passed
     * as byte buffers.
     */
    public void setParameters(byte[] valueBuf, byte[] typeBuf, Object[] scale) throws RemoteException, SQLException;

    public RemoteResultSet executeQuery(byte[] valueBuf, byte[] typeBuf, Object[] scale) throws RemoteException, SQLException;

    public int executeUpdate(byte[] valueBuf, byte[] typeBuf, Object[] scale) throws RemoteException, SQLException;

    public boolean execute(byte[] valueBuf, byte[] typeBuf, Object[] scale) throws RemoteException, SQLException;
    public void clearParameters() throws RemoteException, SQLException;

    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException;

    public void addBatch() throws RemoteException, SQLException;

    public ParameterMetaData getParameterMetaData() throws RemoteException, SQLException;

}
