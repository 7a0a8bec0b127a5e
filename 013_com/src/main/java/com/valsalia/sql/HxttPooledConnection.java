/*
 * Hands out one logical connection at a time, each wrapping a physical connection fetched from the
 * pool data source with the stored user and password. Each getConnection call first closes the
 * earlier logical connection if it is still reachable, then wraps a new one. The constructor does
 * this once up front. close shuts the current logical connection and clears the listeners.
 */
package com.valsalia.sql;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;

/**
 * A pooled connection that hands out one logical connection at a time.
 */
public class HxttPooledConnection extends PooledConnectionBase implements PooledConnection {
  protected void fireConnectionError(SQLException ex) {
    synchronized( listeners ) {
      // No event object is built when nobody listens.
      if( listeners.size() == 0 ) return;
    }
    fireConnectionEvent(new ConnectionEvent(this, ex));
  }

  private HxttConnectionPoolDataSource dataSource = null;
  private String user = null, password = null;
  /**
   * A weak reference, so once callers drop the logical connection it can be collected, and get()
   * then returns null.
   */
  private java.lang.ref.WeakReference connectionRef;


  public HxttPooledConnection( HxttConnectionPoolDataSource ds,
                              String inUser, String inPassword) throws SQLException {
    dataSource = ds;
    user = inUser;
    password = inPassword;
    // A failing physical connection makes construction throw.
    getConnection();
  }

  synchronized public void close() throws SQLException {
    if (connectionRef != null) {
      LogicalConnection jstor = (LogicalConnection)connectionRef.get();
      if (jstor != null) {
        jstor.close();
        jstor = null;
      }
      connectionRef = null;
    }
    synchronized( listeners ) {
      listeners.clear();
    }
  }

  protected void finalize() {
    try { close(); } catch( SQLException ex ) {}
  }

  synchronized public Connection getConnection() throws
      SQLException {
    if (connectionRef != null) {
      LogicalConnection sc = (LogicalConnection) connectionRef.get();
      if( sc!=null ) {
        sc.close();
        sc = null;
      }
      connectionRef = null;
    }
    LogicalConnection sc = new LogicalConnection(this, dataSource.getPhysicalConnection(user, password));
    connectionRef = new java.lang.ref.WeakReference(sc);
    return sc;
  }
}
