/*
 * Remote RMI interface through which a client opens connections, asks for connection property
 * descriptions and tests URLs; every method may fail with RemoteException as well as SQLException.
 */
package com.valsalia.sql.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

public interface RemoteDriver extends Remote {
  RemoteConnection connect(String url, Properties info)
      throws RemoteException, SQLException;

  PropertyInfo[] getPropertyInfo(String url, Properties info)
      throws RemoteException, SQLException;

  boolean acceptsURL(String url) throws RemoteException, SQLException;
}

// End RemoteDriver.java
