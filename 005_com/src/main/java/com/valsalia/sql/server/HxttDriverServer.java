package com.valsalia.sql.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import com.valsalia.sql.remote.RemoteConnectionStub;
import com.valsalia.sql.remote.RemoteStub;

/**
 * The object RmiServerService binds in the RMI registry: each connect opens the URL with the driver
 * DriverManager has for it, here on the server, and hands the client the exported connection.
 */
public class HxttDriverServer extends UnicastRemoteObject implements RemoteStub {

    public HxttDriverServer() throws RemoteException {
    }

    public RemoteConnectionStub connect(String url, Properties info) throws RemoteException, SQLException {
        return ConnectionServer.wrap(DriverManager.getConnection(url, info));
    }
}
