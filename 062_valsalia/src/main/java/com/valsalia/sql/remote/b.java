package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The RMI driver server (HxttDriverServer and its stub): whether the server has a driver for a
 * URL, and a connection opened there, served as a RemoteConnection.
 */
public interface b extends Remote {
    boolean acceptsURL(String url) throws RemoteException, SQLException;

    RemoteConnection connect(String url, Properties info) throws RemoteException, SQLException;
}
