package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A database an RMI registry serves, as RemoteDriver looks it up: it opens a connection for the
 * URL and properties the client gives.
 */
public interface RemoteDatabase extends Remote {
    RmiConnection connect(String url, Properties properties) throws RemoteException, SQLException;
}
