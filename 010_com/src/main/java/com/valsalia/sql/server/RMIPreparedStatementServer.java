package com.valsalia.sql.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.PreparedStatement;

/**
 * The remote object that runs a prepared statement of a connection opened through the driver
 * server, exported on an anonymous port.
 */
public class RMIPreparedStatementServer extends UnicastRemoteObject {
    PreparedStatement statement;

    public RMIPreparedStatementServer(PreparedStatement preparedStatement) throws RemoteException {
        this.statement = preparedStatement;
    }
}
