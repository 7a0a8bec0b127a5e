/*
 * Wraps a ConnectionPool whose data source is reached remotely. When the server type is 3, start
 * binds an RMI service under the pool url and close unbinds it. For any other type, start joins a
 * ConnectionServer session from the registry and schedules run on the idle monitor, which closes
 * expired connections every 30 s while the pool is active. isActive works out and caches the state
 * the first time it is asked.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.TransactionCallback;

import java.rmi.Naming;
import java.sql.SQLException;

/**
 * Represents a datasource and a session handler.
 */
public class RmiConnection extends ConnectionPool implements Runnable {
    private ConnectionRegistry   manager;
    private ConnectionServer session;
    /**
     * Guards start, close and isActive so a pool's state changes one at a time.
     */
    private Object lock = new Object();

    public RmiConnection(ConnectionRegistry manager, int sessionVersion, int creatorVersion, int initState,
		   ConnectionConfig connectionInfo, 
		   TransactionCallback callback, String name, boolean isVisible, boolean loged, String logFile) {
      super(sessionVersion, creatorVersion, initState, connectionInfo, callback, name, isVisible, loged, logFile);
      this.manager = manager;
    }

    public void run() {
      while(true) {
        try {
          // Loops while active; an SQLException from isActive or closeExpired restarts the outer
          // loop rather than ending the thread.
          while(isActive()) {
            try { Thread.sleep(30000L); } catch(InterruptedException ex) {}
            closeExpired();
          }
          return;
        } catch(SQLException ex) {}
      }
    }

    public void start() throws SQLException {
      synchronized(lock) {
        switch(config.serverType) {
          case 3:  //rmi server
            bindService(getUrl());
            break;
          default:
            if(!isActive()) {
              // The session is shared through the registry's cache for this host:port.
              session = manager.getSession(config.host, config.port);
              session.addSession(this);
              manager.idleMonitor.execute(this);
            }
        }
        // The parent start runs after the binding or session setup.
        super.start();
      }
    }

    private static synchronized void bindService(String serverName) throws SQLException {
	try {
	    // Any old binding is removed first, so rebind replaces it; any non-SQL failure is rethrown
	    // as an SQLException.
	    unbindService(serverName);
	    Naming.rebind(serverName, new HxttDriverServer());
	} catch(SQLException ex) {
	    throw ex;
	} catch(Exception ex) {
	    throw new SQLException("" + ex + "");
	}
    }

    public void close() throws SQLException {
      synchronized(lock) {
        switch(config.serverType) {
          case 3:   /* if is rmi connection */
            unbindService(getUrl());
            break;
          default:
            if(isActive()) {
              if(session != null) {
                session.removeSession(this);
              }
              session = null;
            }
        }
        super.close();
      }
    }

    private static synchronized void unbindService(String methodName) throws SQLException {
	try {
	    if(isBound(methodName)) {
		Naming.unbind(methodName);
	    }
	} catch(SQLException ex) {
	    throw ex;
	} catch(Exception ex) {
	    throw new SQLException("" + ex + "");
	}
    }

    public boolean isActive() throws SQLException {
      synchronized(lock) {
        // A state of 0 means not yet determined. The first call caches 1 when the pool is bound or
        // its session is open, and 3 otherwise; later calls defer to the parent.
        if(state == 0) {    //state not determined yet
          boolean act;
          switch(config.serverType) {
            case 3:
              act = isBound(getUrl());
              break;
            default:
              act = (session != null) && !session.isClosed();
          }
          state = act ? 1 : 3;
          return act;
        }
        return super.isActive();
      }
    }

    private static synchronized boolean isBound(String httpServerName) throws SQLException {
	try   {
	    // Any lookup failure counts as not bound.
	    Naming.lookup(httpServerName);
	    return true;
	} catch(Exception ex) { return false; }
    }
}
