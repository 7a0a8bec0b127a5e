/*
 * Registers a JDBC driver for remote URLs. It connects through a registry lookup of a remote
 * driver service for server type 3, and through the pooled socket protocol for any other type.
 * Both paths send a transaction call with code 200 right after connecting and ignore any failure
 * from it. Both wrap connection errors in an SQLException with code 32768.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;
import com.valsalia.global.UrlInfo;
import com.valsalia.sql.HxttDriver;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class RemoteDriver extends HxttDriver {
    static {
        // Registers one instance with the base driver when the class is loaded.
        HxttDriver.register(new RemoteDriver());
    }

    public RemoteDriver() {
        super(0);
    }

    public Connection connect(String url, Properties info2) throws SQLException {
        // Under JDBC rules, returning null tells the driver manager this driver does not take the
        // URL; a null property set also yields null here.
        if (!acceptsURL(url) || info2 == null) return null;
        UrlInfo inf = parseUrl(driverType, url, info2);
        if (inf.url == null || inf.host == null) return null;
        switch (inf.serverType) {
            case 3:
                return connectByRmi(inf);
            default:
                return connectBySocket(inf);
        }
    }

    // access remote driver
    private Connection connectBySocket(UrlInfo inf) throws SQLException {
        try {
            // The socket class comes from the connection properties first, then from the system
            // property of the same name. A security manager that denies the read leaves it null,
            // which selects a plain socket.
            String socketClass = inf.properties.getProperty("hxtt.socketclass");
            if (socketClass == null) {
                try {
                    socketClass = System.getProperty("hxtt.socketclass");
                } catch (SecurityException e) {
                    // ignored
                }
            }
            RemoteSocketConnection session = RemoteConnection.createSession(inf, null, socketClass);
            try {
                // 200 is passed as the transaction code, with the session as its own argument. Any
                // failure, even an Error, is swallowed, so the connection is still returned.
                session.doTransaction(200, session);
            } catch (Throwable e) {
                // ping failures are ignored
            }
            return session;
        } catch (SQLException e) {
            throw (SQLState.SQLException("Failed to connect to remote database: " + e.toString(), 32768));
        }
    }

    // access jdbc driver on remote machine
    private Connection connectByRmi(UrlInfo inf) throws SQLException {
        RemoteDriverService rds = lookupService(inf);
        if (rds == null) return null;
        try {
            // The remote service's connection is wrapped in a client-side connection together with
            // the parsed URL information.
            ClientConnection con = new ClientConnection(rds.connect(inf.url, inf.properties), inf, null);
            try {
                con.doTransaction(200, con);
            } catch (Throwable e) {
                // ping failures are ignored
            }
            return con;
        } catch (RemoteException e) {
            throw (SQLState.SQLException("Failed to connect to remote database: " + e.toString(), 32768));
        }
    }

    private RemoteDriverService lookupService(UrlInfo inf) throws SQLException {
        try {
            // The name joins the subprotocol property, the server type name and the upper-cased
            // database path. On each miss, the last path segment is dropped from the name and the
            // lookup is retried, until the database path has no separator left. For database a/b/c
            // it tries names ending A/B/C, then A/B, then A.
            Registry reg = LocateRegistry.getRegistry(inf.host, inf.port);
            String prefix = inf.properties.getProperty("hxtt.jdbc.subprotocol") + SQLState.Server_Type_Names[inf.serverType] + "/" + inf.database.toUpperCase();
            String originalPrefix = prefix;
            String search = inf.database;
            while (true) {
                try {
                    return (RemoteDriverService) reg.lookup(prefix);
                } catch (NotBoundException e) {
                    int index = search.lastIndexOf('/');
                    if (index <= 0) break;
                    search = search.substring(0, index);
                    if (index <= 0) break;
                    prefix = prefix.substring(0, prefix.lastIndexOf('/'));
                }
            }
            prefix = originalPrefix;
            originalPrefix = prefix;
            search = inf.database;
            while (true) {
                try {
                    return (RemoteDriverService) reg.lookup(prefix);
                } catch (NotBoundException e) {
                    int index = search.lastIndexOf('/');
                    if (index <= 0) break;
                    search = search.substring(0, index);
                    if (index <= 0) break;
                    prefix = prefix.substring(0, prefix.lastIndexOf('/'));
                }
            }
            throw (SQLState.SQLException("Failed to find remote database for " + inf.url, 32768));
        } catch (RemoteException e) {
            throw (SQLState.SQLException("Failed to connect to remote database for " + inf.url + " because " + e, 32768));
        }
    }
}
