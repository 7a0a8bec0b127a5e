package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The object an RMI driver server binds in the registry: it opens connections for clients.
 */
public interface RemoteServer extends Remote {
    RemoteConnectionStub connect(String serverAddress, Properties info) throws RemoteException, SQLException;
}
