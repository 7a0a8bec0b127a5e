/*
 * Connection server that can also receive a Jini service ID; it adds nothing to
 * RMIConnectionServer except that callback.
 */
package com.valsalia.sql.server;

import net.jini.lookup.ServiceIDListener;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;

import net.jini.core.lookup.ServiceID;

public class JiniConnectionServer extends RMIConnectionServer implements ServiceIDListener, Serializable {
  public JiniConnectionServer(Connection connection) throws RemoteException{
    super(connection);
  }

  /**
   * The notified ID is ignored and not stored.
   */
  public void serviceIDNotify(ServiceID serviceID) {
  }
}
