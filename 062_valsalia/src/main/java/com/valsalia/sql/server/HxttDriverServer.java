/*
 * Serves as the remote entry point for JDBC connections over RMI. A client calls connect with a
 * URL and properties, and the property hxtt.jdbc.subprotocol is turned into an index through
 * ErrorFactory. ErrorFactory then opens the java.sql.Connection, which goes back to the client
 * wrapped in an exported RMIConnectionServer. acceptsURL answers only from the drivers registered
 * with DriverManager in this JVM.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ErrorFactory;
import com.valsalia.sql.remote.RemoteConnection;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * remote jdbc 驱动服务端
 */

public class HxttDriverServer extends UnicastRemoteObject implements com.valsalia.sql.remote.b, Unreferenced
{
        /**
         * The implicit UnicastRemoteObject constructor exports this object, which is why this
         * empty constructor declares RemoteException.
         */
        public HxttDriverServer()throws RemoteException
        {

        }

        public void unreferenced()
        {
                // RMI calls this once no client holds a reference; the only step is a request for
                // garbage collection.
                Runtime.getRuntime().gc();
        }

        public RemoteConnection connect(String url, Properties info)throws
                RemoteException,
                SQLException
        {
                String subprotocol = null;
                // A null info and a missing hxtt.jdbc.subprotocol both end in the RemoteException
                // below, so the URL alone never selects a driver here.
                if (info != null)
                {
                        subprotocol = info.getProperty("hxtt.jdbc.subprotocol");
                }
                if (subprotocol != null)
                {
                        int idx = ErrorFactory.getSubprotocolIndex(subprotocol);
                        java.sql.Connection con = ErrorFactory.getConnection(idx, url, info);

                        return new RMIConnectionServer(con);
                }
                else
                {
                        throw new RemoteException("No suitable remote access driver for " + url);
                }

        }

        public boolean acceptsURL(String url)throws
                RemoteException,
                SQLException
        {
                Driver drv;
                try
                {
                        // DriverManager.getDriver throws SQLException when no registered driver
                        // accepts the URL, and that case becomes false instead of an exception.
                        drv = DriverManager.getDriver(url);
                }
                catch (SQLException e)
                {
                        return false;
                }
                if (drv != null)
                {
                        return true;
                }
                else
                {
                        return false;
                }
        }
}
