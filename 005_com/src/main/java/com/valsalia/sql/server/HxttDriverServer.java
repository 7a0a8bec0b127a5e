package com.valsalia.sql.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.sql.JdbcDrivers;
import com.valsalia.sql.remote.RemoteConnectionStub;
import com.valsalia.sql.remote.RemoteStub;

/**
 * The object RmiServerService binds in the RMI registry: each connect opens the database the remote
 * URL names (the part after //host:port/) with the driver DriverManager has for it, here on the
 * server, and hands the client the exported connection.
 */
public class HxttDriverServer extends UnicastRemoteObject implements RemoteStub {

    public HxttDriverServer() throws RemoteException {
    }

    public RemoteConnectionStub connect(String url, Properties info) throws RemoteException, SQLException {
        ConnectionProperties cp = JdbcDrivers.connectWithDriver(0, url, info);
        // Only the user's credentials go on: host, port and serverType describe the remote hop.
        Properties local = new Properties();
        if (cp.user != null) {
            local.setProperty("user", cp.user);
        }
        if (cp.password != null) {
            local.setProperty("password", cp.password);
        }
        return ConnectionServer.wrap(DriverManager.getConnection(cp.database, local));
    }
}
