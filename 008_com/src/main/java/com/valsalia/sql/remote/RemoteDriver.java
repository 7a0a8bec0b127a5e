/*
 * Provides a JDBC driver that reaches a remote database in one of two ways. Which way is chosen
 * depends on the URL type parsed into a ConnectionInfo. It registers an instance of itself when
 * the class loads. For URL type 3 it looks up a RemoteDatabase in an RMI registry and wraps the
 * session in a RemoteConnection. Any other type opens a socket-based connection through the static
 * connect method, which builds a transport and a RemoteClient.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.ProtocolTypes;
import com.dorlafen.sql.DriverRegistry;
import com.valsalia.sql.HxttDriver;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 远程jdbc驱动器。
 * 
 */
public class RemoteDriver extends HxttDriver {

    static {
        // Registration happens once, when the class is loaded.
        registerDriver(new RemoteDriver());
    }

    public RemoteDriver() {
        super(0);
    }

    @Override
    public Connection connect(String url, Properties props) throws SQLException {
        // Returning null follows the JDBC rule that a driver which cannot handle a URL answers
        // null, so other drivers can try it.
        if (!acceptsURL(url) || props == null) {
            return null;
        }

        ConnectionInfo cd = DriverRegistry.connectWithType(driverType, url, props);
        // A parsed result without a url or host is treated as not ours and also yields null.
        if (cd.url == null || cd.host == null) {
            return null;
        }

        int url_type = cd.urlType;
        // Only type 3 goes through RMI; every other value, including unknown ones, takes the
        // socket path.
        switch (url_type) {
        case 3:
            return connectRmi(cd);
        default:
            return openSocket(cd);
        }

    }

    @Override
    public String toString() {
        return "Example Remote 3.1.005";
    }

    private Connection openSocket(ConnectionInfo ud) throws SQLException {
        try {
            // The connection property wins; the system property is a fallback, and if reading it
            // is denied the name simply stays null.
            String dataFactoryClassName = ud.properties.getProperty("hxtt.socketclass");
            if (dataFactoryClassName == null) {
                try {
                    dataFactoryClassName = System.getProperty("hxtt.socketclass");
                } catch (SecurityException e1) {}
            }

            SocketDriverConnection connection = connect(ud, null, dataFactoryClassName);

            // A failure to register is ignored, and the connection is still returned to the
            // caller.
            try {
                connection.register();
            } catch (Throwable t) {}

            return connection;
        } catch (SQLException e) {
            // Any SQLException from setup is replaced by one with code 0x8000 whose message
            // carries the original text.
            throw SqlErrors.create("Failed to connect to remote database: " + e.toString(), 0x8000);
        }
    }

    private Connection connectRmi(ConnectionInfo ud) throws SQLException {
        RemoteDatabase db = lookupService(ud);
        if (db == null) {
            return null;
        }
        try {
            // The session is opened through the registry entry with the full URL and properties,
            // and no listener is attached.
            RemoteConnection connection = new RemoteConnection(db.connect(ud.url, ud.properties), ud, null);

            try {
                connection.register();
            } catch (Throwable t) {}

            return connection;
        } catch (RemoteException e) {
            throw SqlErrors.create("Failed to connect to remote database: " + e.toString(), 0x8000);
        }
    }

    private RemoteDatabase lookupService(ConnectionInfo ud) throws SQLException {
        try {
            // The port is a string in ConnectionInfo and is parsed here; a non-numeric port is not
            // caught by this method.
            Registry registry = LocateRegistry.getRegistry(ud.host, Integer.parseInt(ud.port));
            // The name is the subprotocol property, the type name and the lowercased path. With
            // databasePath "Data/Sales", the lookup first tries prefix + "/data/sales" and then
            // prefix + "/data". It stops trimming when folderPath has no slash after index 0.
            String hsqldbString = ud.properties.getProperty("hxtt.jdbc.subprotocol")
                    + ProtocolTypes.typeNames[ud.urlType] + "/"
                    + ud.databasePath.toLowerCase();
            String folderPath = ud.databasePath;
            String gone = hsqldbString;
            for (;;) {
                try {
                    return (RemoteDatabase) registry.lookup(gone);
                } catch (NotBoundException e1) {
                    int slash = folderPath.lastIndexOf('/');
                    if (slash > 0) {
                        folderPath = folderPath.substring(0, slash);
                        if (slash > 0) {
                            gone = gone.substring(0, gone.lastIndexOf('/'));
                            continue;
                        }
                    }
                    // If no trimmed name is bound, the same sequence of names is looked up once
                    // more before the method fails with 0x8000.
                    folderPath = ud.databasePath;
                    gone = hsqldbString;
                    for (;;) {
                        try {
                            return (RemoteDatabase) registry.lookup(gone);
                        } catch (NotBoundException e2) {
                            slash = folderPath.lastIndexOf('/');
                            if (slash > 0) {
                                folderPath = folderPath.substring(0, slash);
                                if (slash > 0) {
                                    gone = gone.substring(0, gone.lastIndexOf('/'));
                                    continue;
                                }
                            }
                            throw SqlErrors.create("Failed to find remote database for " + ud.url, 0x8000);
                        }
                    }
                }
            }

        } catch (RemoteException e) {
            throw SqlErrors.create("Failed to connect to remote database for " + ud.url + " because " + e, 0x8000);
        }
    }

    /**
     * 连接远程数据库。
     */
    public static SocketDriverConnection connect(ConnectionInfo ud, MessageListener listener, String reserved)
            throws SQLException {
        int server_type = ProtocolTypes.parseServerType(ud.properties
                .getProperty("serverType"));
        // The default is 30000; a lockTimeout value under 8000, such as "5000", is raised to 8000,
        // and a non-numeric value throws NumberFormatException.
        int timeout = 30000;
        String str = ud.properties.getProperty("lockTimeout");
        if (str != null) {
            timeout = Integer.parseInt(str);
            if (timeout < 8000)
                timeout = 8000;
        }
        // The third argument from openSocket is the socket class name, and it is passed through to
        // the transport open as is.
        com.dorlafen.msg.remote.RemoteConnection conn = com.dorlafen.msg.remote.RemoteConnection
                .open(null, server_type, ud.host, ud.port, reserved, timeout, null);
        return RemoteClient.createConnection(new RemoteClient(conn), ud, listener);
    }
}
