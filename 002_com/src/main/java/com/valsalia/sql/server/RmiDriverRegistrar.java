/*
 * Publishes a driver server either through the RMI naming registry or through a ServiceRegistry
 * channel, chosen by settings.protocol. With protocol 3, start rebinds a new HxttDriverServer
 * under the service JNDI name and stop unbinds it. Any other protocol registers a ChannelDaemon
 * for settings.host and settings.port, adds this object as its client and passes this Runnable to
 * the host's execute; run then calls heartbeat every 30 seconds. The lock field guards
 * registration and the cached state, and a stop or a new registration ends the old loop.
 */
package com.valsalia.sql.server;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.msg.RemoteService;
import com.valsalia.msg.TransactionListener;
import com.valsalia.msg.channel.ChannelDaemon;
import com.valsalia.msg.channel.ServiceRegistry;

import java.rmi.Naming;
import java.sql.SQLException;

public class RmiDriverRegistrar extends RemoteService implements Runnable {

  /**
   * Guards registration and state; start, stop, isActive and isCurrent synchronize on it, while
   * the static naming helpers lock the class instead.
   */
  private Object lock = new Object();
  private ServiceRegistry host;
  private ChannelDaemon registration;

  public RmiDriverRegistrar(ServiceRegistry host, int layout, int priority, int sec,
                            ConnectionInfo dispatcher, TransactionListener listener,
                            String mbeanName, boolean register,
                            boolean isSync, String serviceJndiName) {
    super(layout, priority, sec, dispatcher, listener, mbeanName, register, isSync,
          serviceJndiName);
    this.host = host;
  }

  public void run() {
    // An SQLException from isActive or heartbeat only restarts the inner loop. The thread ends
    // once isActive reports false or its registration is replaced. Interrupts are swallowed,
    // so they never end it.
    ChannelDaemon mine;
    // Read under the lock so the value that start assigned is the one this loop compares against.
    synchronized (lock) {
      mine = registration;
    }
    while (true) {
      try {
        while (isCurrent(mine)) {
          try {
            Thread.sleep(30 * 1000);
          }
          catch (InterruptedException x) {
          }
          if (isCurrent(mine)) {
            heartbeat();
          }
        }
        return;
      }
      catch (SQLException x) {
      }
    }
  }

  private boolean isCurrent(ChannelDaemon mine) throws SQLException {
    synchronized (lock) {
      return isActive() && registration == mine;
    }
  }

  public void start() throws SQLException {
    synchronized (lock) {
      switch (settings.protocol) {
        case 3:
          bind(getServiceJndiName());
          break;
        default:
          // Registers only when not already active, so a second start leaves the existing daemon
          // and loop in place.
          if (!isActive()) {
            registration = host.register(settings.host, settings.port);
            registration.addClient(this);
            host.execute(this);
          }
      }
      super.start();
    }
  }

  /**
   * will unbind automatically.
   *
   * @param serviceJndiName String
   * @throws SQLException
   */
  private synchronized static void bind(String serviceJndiName) throws
      SQLException {
    // Any failure from unbind or rebind that is not already an SQLException is wrapped in one
    // carrying the exception's string form.
    try {
      unbind(serviceJndiName);
      Naming.rebind(serviceJndiName, new HxttDriverServer());
    }
    catch (SQLException x) {
      throw x;
    }
    catch (Exception x) {
      throw new SQLException(x + "");
    }
  }

  public void stop() throws SQLException {
    synchronized (lock) {
      switch (settings.protocol) {
        case 3:
          unbind(getServiceJndiName());
          break;
        default:
          if (isActive()) {
            if (registration != null) {
              registration.removeClient(this);
            }
            // Clearing registration makes isCurrent false for the running loop, which returns
            // after its current sleep.
            registration = null;
          }
      }
      super.stop();
    }
  }

  /**
   * should never throw exception if does not exist.
   *
   * @param serviceJndiName String
   * @throws SQLException
   */
  private synchronized static void unbind(String serviceJndiName) throws
      SQLException {
    try {
      if (isBound(serviceJndiName)) {
        Naming.unbind(serviceJndiName);
      }
    }
    catch (SQLException x) {
      throw x;
    }
    catch (Exception x) {
      throw new SQLException(x + "");
    }
  }

  public boolean isActive() throws SQLException {
    synchronized (lock) {
      // State 0 means not yet checked: the protocol-specific test runs once and its outcome is
      // cached as 1 when active or 3 when not; later calls defer to the superclass.
      if (state == 0) {
        boolean value = false;
        switch (settings.protocol) {
          case 3:
            value = isBound(getServiceJndiName());
            break;
          default:
            value = registration != null &&
                registration.isClosed() == false;
            break;
        }
        state = value ? 1 : 3;
        return value;
      } else {
        return super.isActive();
      }
    }
  }

  private synchronized static boolean isBound(String arg) throws SQLException {
    try {
      // True when the registry addressed by arg holds a binding for the name in arg. Any
      // exception counts as not bound.
      Naming.lookup(arg);
    return true;
  }
  catch (Exception x) {
    return false;
  }
}

}
