/*
 * Remote interface through which a client obtains a connection for a URL and asks whether a URL is
 * accepted.
 */
package com.valsalia.sql.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

public interface RemoteDriverService extends Remote {
    public RemoteConnection2 connect(String url, Properties info) throws RemoteException, SQLException;

    public boolean acceptsURL(String url) throws RemoteException, SQLException;
}
