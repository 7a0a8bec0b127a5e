/*
 * PooledConnection that hands out LogicalConnection handles, each wrapping a physical connection
 * from the data source opened with the stored user and password. At most one handle is active:
 * getConnection closes the previous handle before making a new one, and close does the same and
 * then drops all listeners. Errors reach listeners through fireConnectionError.
 */
package com.valsalia.sql;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;

/**
 *         Connection Pooling.
 */
public class HxttPooledConnection extends PooledConnectionBase implements PooledConnection {

  private HxttConnectionPoolDataSource dataSource = null;
  private String user = null;
  private String password = null;
  /**
   * Weak, so an unused handle can be collected; when get() returns null, close and getConnection
   * skip closing it.
   */
  private WeakReference handleRef;

  protected void fireConnectionError(SQLException ex) {
    // The listener count is checked under the lock, but the event is built and dispatched after
    // the lock is released.
    synchronized (listeners) {
      if (listeners.size() == 0)
        return;
    }
    ConnectionEvent e = new ConnectionEvent(this, ex);
    dispatchConnectionError(e);
    return;
  }

  public HxttPooledConnection(HxttConnectionPoolDataSource dtSrc, String username, String password) throws SQLException {
    dataSource = dtSrc;
    this.user = username;
    this.password = password;
    // open an initial logical connection
    getConnection();
  }

  @Override
  public synchronized void close() throws SQLException {
    if (handleRef != null) {
      LogicalConnection logiCon = (LogicalConnection) handleRef.get();
      if (logiCon != null) {
        logiCon.close();
        logiCon = null;
      }
      handleRef = null;
    }
    synchronized (listeners) {
      listeners.clear();
    }
  }

  @Override
  protected void finalize() {
    try {
      close();
    } catch (SQLException ex) {
    }
  }

  @Override
  public synchronized Connection getConnection() throws SQLException {
    if (handleRef != null) {
      LogicalConnection logiCon = (LogicalConnection) handleRef.get();
      if (logiCon != null) {
        logiCon.close();
        logiCon = null;
      }
      handleRef = null;
    }
    // Each call asks the data source for a fresh physical connection with the stored credentials.
    LogicalConnection connHandle = new LogicalConnection(this, dataSource.getPhysicalConnection(user,
      password));
    handleRef = new WeakReference(connHandle);
    return connHandle;
  }
}
