package com.valsalia.sql.remote;

import java.rmi.Remote;

/**
 * The metadata of a connection served over RMI, as RemoteConnection.getMetaData hands it out
 * (RMIDatabaseMetaDataServer on the server's own DatabaseMetaData).
 */
public interface RemoteDatabaseMetaData extends Remote {
}
