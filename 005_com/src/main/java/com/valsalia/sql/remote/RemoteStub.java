package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The object a database server binds in the RMI registry under its database name; RemoteDriver looks it
 * up and opens connections through it.
 */
public interface RemoteStub extends Remote {
    RemoteConnectionStub connect(String url, Properties info) throws RemoteException, SQLException;
}
