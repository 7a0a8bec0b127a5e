/*
 * Runs as an RMI-exported service that opens database connections for remote clients. connect
 * reads the hxtt.jdbc.subprotocol property, gets a driver offset and a connection from SQLState,
 * and returns the connection wrapped in an RMIConnectionServer. Without that property it throws
 * RemoteException. When RMI reports that no clients still reference it, it requests garbage
 * collection.
 */
package com.valsalia.sql.server;

import com.valsalia.global.SQLState;
import com.valsalia.sql.remote.RemoteConnection2;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class HxttDriverServer extends UnicastRemoteObject implements com.valsalia.sql.remote.RemoteDriverService, Unreferenced
{
    public HxttDriverServer() throws RemoteException
    {
        super();
    }
  
    public void unreferenced()
    {
        Runtime.getRuntime().gc();
    }

    public RemoteConnection2 connect(String url, Properties properties)throws RemoteException, SQLException
    {
        // the subprotocol lets the server pick the driver without resolving it on the client side
        String subprotocol  = null;
        if (properties != null) {
          subprotocol = properties.getProperty("hxtt.jdbc.subprotocol");
        }
        if (subprotocol != null) {
          int iOffset = com.valsalia.global.SQLState.getDriverOffsset(subprotocol);
          return new RMIConnectionServer(com.valsalia.global.SQLState.getConnection(iOffset, url, properties));
        }
        else {
           throw new RemoteException("No suitable remote access driver for " + url);
        }
    }

    public boolean acceptsURL(String url)throws RemoteException, SQLException
    {
        // DriverManager.getDriver throws SQLException when no registered driver accepts the URL,
        // so this returns true or throws and never returns false.
        return DriverManager.getDriver(url) != null;
    }
}
