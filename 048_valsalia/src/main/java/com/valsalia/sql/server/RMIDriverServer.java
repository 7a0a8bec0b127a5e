package com.valsalia.sql.server;

import com.valsalia.global.SQLState;
import com.valsalia.sql.rmi.PropertyInfo;
import com.valsalia.sql.rmi.RemoteConnection;
import com.valsalia.sql.rmi.RemoteDriver;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The server that RemoteAccessDriver looks up: a RemoteDriver bound under
 * SQLState.REMOTE_OBJECT_NAME in an RMI registry. It opens each connection through
 * DriverManager on this machine, with the URL the client sends (such as "jdbc:dbf:/data"), and
 * hands it back as an RMIConnectionServer.
 *
 * Start: java com.valsalia.sql.server.RMIDriverServer [port] (3099 by default, the client's
 * default).
 */
public class RMIDriverServer implements RemoteDriver {

    public RMIDriverServer() {
    }

    public RemoteConnection connect(String url, Properties info) throws RemoteException, SQLException {
        return new RMIConnectionServer(DriverManager.getConnection(url, info));
    }

    public PropertyInfo[] getPropertyInfo(String url, Properties info) throws RemoteException, SQLException {
        url = localUrl(url);
        DriverPropertyInfo[] infos = DriverManager.getDriver(url).getPropertyInfo(url, info);
        PropertyInfo[] result = new PropertyInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            result[i] = new PropertyInfo(infos[i].name, infos[i].value);
            result[i].description = infos[i].description;
            result[i].required = infos[i].required;
            result[i].choices = infos[i].choices;
        }
        return result;
    }

    public boolean acceptsURL(String url) throws RemoteException, SQLException {
        try {
            Driver driver = DriverManager.getDriver(localUrl(url));
            return driver != null;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * RemoteAccessDriver sends connect the URL without its "jdbc:hxtt:rmi:" prefix, but
     * getPropertyInfo the whole URL; the prefix is dropped here so that the URL is opened by the
     * driver on this machine, not handed back to the remote driver.
     */
    private static String localUrl(String url) {
        return url.regionMatches(true, 0, SQLState.REMOTE_ACCESS_URL, 0, SQLState.REMOTE_ACCESS_URL_Offset)
                ? url.substring(SQLState.REMOTE_ACCESS_URL_Offset) : url;
    }

    private static RemoteDriver served;

    /** Creates a registry on the port and binds a new server in it; returns the registry. */
    public static Registry start(int port) throws RemoteException {
        // held here: a registry of the same VM keeps no lease on what it binds, so the collector
        // could unexport the server while it is bound
        served = new RMIDriverServer();
        Registry registry = LocateRegistry.createRegistry(port);
        registry.rebind(SQLState.REMOTE_OBJECT_NAME, UnicastRemoteObject.exportObject(served, 0));
        return registry;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3099;
        start(port);
        System.out.println("RMI driver server bound as " + SQLState.REMOTE_OBJECT_NAME + " on port " + port);
    }
}
