package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteDatabaseMetaData;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.DatabaseMetaData;

/**
 * The server side of RemoteDatabaseMetaData: the metadata of the server's connection.
 */
public class RMIDatabaseMetaDataServer extends UnicastRemoteObject implements RemoteDatabaseMetaData {
    private final DatabaseMetaData metaData;

    public RMIDatabaseMetaDataServer(DatabaseMetaData metaData) throws RemoteException {
        this.metaData = metaData;
    }
}
