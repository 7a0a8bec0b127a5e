package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSetMetaData;

/**
 * The server side of a remote ResultSetMetaData (missing from the first commit; its callers only make it
 * from the server's ResultSetMetaData, which it holds).
 */
public class RMIResultSetMetaDataServer extends UnicastRemoteObject implements RemoteResultSetMetaData {
    private final ResultSetMetaData metaData;

    public RMIResultSetMetaDataServer(ResultSetMetaData metaData) throws RemoteException {
        super();
        this.metaData = metaData;
    }
}
