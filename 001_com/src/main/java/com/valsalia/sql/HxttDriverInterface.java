package com.valsalia.sql;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A driver server, bound as "HxttDriverServer" in the RMI registry of its host.
 */
public interface HxttDriverInterface extends Remote {
    /**
     * Opens a connection on the server for url with the client's properties.
     */
    HxttConnectionInterface connect(String url, Properties properties) throws RemoteException, SQLException;
}
