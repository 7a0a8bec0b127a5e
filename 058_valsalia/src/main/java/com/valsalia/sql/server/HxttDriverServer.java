/*
 * Serves a JDBC driver to remote clients over RMI. main loads the DBF driver class, starts an RMI
 * registry and binds one instance under SQLState.REMOTE_OBJECT_NAME. Each remote call asks
 * DriverManager for the driver that accepts the URL and forwards to it. connect hands back the new
 * Connection wrapped in an RMIConnectionServer, so the client receives a remote reference to it.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.rmi.RemoteConnection;
import com.valsalia.sql.rmi.SerializableDriverPropertyInfo;
import com.valsalia.sql.rmi.RemoteDriver;

import com.valsalia.sql.SQLState;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/**
 * RMI Proxy for Database Driver
 */

public class HxttDriverServer extends UnicastRemoteObject implements
    RemoteDriver, Unreferenced {

  public HxttDriverServer() throws RemoteException {
  }

  /**
   * DriverManager.getDriver signals "no match" by throwing SQLException, so this method never lets
   * that exception reach the client and answers false instead.
   */
  public boolean acceptsURL(String url) throws RemoteException, SQLException {
    try {
      return DriverManager.getDriver(url) != null;
    }
    catch (SQLException e) {
      // no registered driver takes the URL
      return false;
    }
  }

  public RemoteConnection connect(String url, Properties info) throws
      RemoteException, SQLException {
    Driver drv = DriverManager.getDriver(url);
    if (drv != null) {
      // RMIConnectionServer is itself an exported remote object, so all later calls on this
      // connection run here, against the local driver's Connection.
      return new RMIConnectionServer(drv.connect(url, info));
    }
    else {
      throw new RemoteException(
          "No suitable remote access driver for " + url);
    }
  }

  public SerializableDriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws RemoteException, SQLException {
    Driver drv = DriverManager.getDriver(url);
    if (drv != null) {
      DriverPropertyInfo[] dpi = drv.getPropertyInfo(url, info);
      if (dpi == null)return null;
      // The result array has the same length as the driver's array, so positions line up.
      SerializableDriverPropertyInfo[] dpiSer = new SerializableDriverPropertyInfo[dpi.length];
      for (int i = 0; i < dpi.length; i++) {
        // A null entry from the driver stays null at the same index rather than being dropped, so
        // the client may see null elements.
        if(dpi[i]==null)continue;
        dpiSer[i] = new SerializableDriverPropertyInfo(dpi[i]);
      }
      return dpiSer;
    }
    else {
      throw new RemoteException("No suitable remote access driver for " + url);
    }
  }

  /**
   * Called by the RMI runtime once no client holds a reference; it only asks the JVM to collect
   * garbage.
   */
  public void unreferenced() {
    Runtime.getRuntime().gc();
  }

  /**
   * Starts the server: loads the DBF driver, creates an RMI registry on the port given (1099 by
   * default) and binds this driver server there under the name RemoteAccessDriver looks up.
   */
  public static void main(String[] args) throws Exception {
    // A non-numeric first argument makes parseInt throw NumberFormatException, and the server does
    // not start.
    int port = args.length > 0 ? Integer.parseInt(args[0]) : java.rmi.registry.Registry.REGISTRY_PORT;
    Class.forName("com.valsalia.sql.dbf.DBFDriver");
    // rebind replaces any object already bound under that name in the new registry.
    LocateRegistry.createRegistry(port).rebind(SQLState.REMOTE_OBJECT_NAME, new HxttDriverServer());
    System.out.println("HxttDriverServer bound as " + SQLState.REMOTE_OBJECT_NAME + " on port " + port);
  }
}
