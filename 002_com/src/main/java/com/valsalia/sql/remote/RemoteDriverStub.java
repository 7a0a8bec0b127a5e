package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

/** A driver server bound in an RMI registry: it opens a connection to the database it serves. */
public interface RemoteDriverStub extends Remote {
    RemoteConnectionStub connect(String url, Properties properties) throws RemoteException, SQLException;
}
