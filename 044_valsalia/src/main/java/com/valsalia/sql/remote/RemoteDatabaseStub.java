package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * The object an RMI server binds in its registry under the database URL: it opens a connection
 * on the named database and hands back the handle that the client connection forwards its calls
 * to.
 */
public interface RemoteDatabaseStub extends Remote {

    RemoteCommands connect(String dbName, Properties info) throws RemoteException;
}
