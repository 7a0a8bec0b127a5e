package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteDatabaseMetaData;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.DatabaseMetaData;

/**
 * The server side of a remote DatabaseMetaData (missing from the first commit; its callers only make it
 * from the server's DatabaseMetaData, which it holds).
 */
public class RMIDatabaseMetaDataServer extends UnicastRemoteObject implements RemoteDatabaseMetaData {
    private final DatabaseMetaData metaData;

    public RMIDatabaseMetaDataServer(DatabaseMetaData metaData) throws RemoteException {
        super();
        this.metaData = metaData;
    }
}
