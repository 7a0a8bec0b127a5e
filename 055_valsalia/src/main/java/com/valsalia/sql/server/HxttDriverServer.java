package com.valsalia.sql.server;

import com.valsalia.global.SQLState;
import com.valsalia.sql.remote.RemoteConnectionStub;
import com.valsalia.sql.remote.RemoteServer;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The RMI driver server: opens, on this machine, the database a client names (the subprotocol and
 * the database in its properties) through the subprotocol's embedded driver, and serves the
 * connection.
 */
public class HxttDriverServer extends UnicastRemoteObject implements RemoteServer {
    public HxttDriverServer() throws RemoteException {
    }

    public RemoteConnectionStub connect(String serverAddress, Properties info) throws RemoteException, SQLException {
        int type = SQLState.getDriverOffsset(info.getProperty(SQLState.OLD_JDBC_Subprotocol));
        if (type < 0 || type + 1 >= SQLState.Driver_Infos.length)
            throw SQLState.SQLException("No suitable driver for " + serverAddress, 32768);
        String database = info.getProperty(SQLState.OLD_JDBC_Database);
        Properties local = new Properties();
        local.putAll(info);
        local.remove("host");
        local.remove("port");
        local.remove("serverType");
        return new RMIConnectionServer(SQLState.getConnection(type + 1,
                SQLState.Driver_Infos[type + 1][SQLState.URL_Offset] + database, local));
    }
}
