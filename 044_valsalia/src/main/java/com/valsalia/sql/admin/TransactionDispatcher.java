package com.valsalia.sql.admin;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.Carrier;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.SessionBase;
import com.valsalia.sql.common.TransactionCallback;

import java.awt.EventQueue;
import java.sql.SQLException;

/**
 * Dispatches transactions to the registered callbacks on the AWT event thread.
 *
 */
class TransactionDispatcher
    extends AbstractTransactionWatcher implements TransactionCallback, TransactionWatcher {
  /**
   * The watcher list is guarded by locking on the list itself, in add, remove and notify.
   */
  private ObjectList list = new ObjectList();

  /**
   * Get the service registered for the given URL
   * @param name String service URL
   * @return ConnectionEntry the matching service
   */
  public ConnectionEntry findService(String name) throws SQLException {
    // A missing service becomes an SQLException, so this method never returns null.
    ConnectionEntry service = AdminState.server.getConnectionByUrl(name);
    if (service == null) {
      throw SQLState.SQLException("Failed to find service " + name,
                                  32771);
    }
    return service;
  }

  public void doTransaction(int type, Carrier carrier) throws SQLException {
    dispatch(type, carrier);
  }

  private void dispatch(final int type, final Carrier carrier) throws SQLException {

    // Type 200 on a node without a handle goes synchronously to the service named by the node's
    // scheme, with that service set as parent, and skips the watchers. Everything else reaches the
    // watchers later on the AWT event thread, after this method returns.
    switch (type) {
      case 200:
        SessionBase node = (SessionBase) carrier;
        if (node.getHandle() == null) {
          ConnectionEntry source = findService(node.getScheme());
          node.setParent(source);
          source.doTransaction(type, carrier);
          return;
        }
    }

    EventQueue.invokeLater(new Runnable() {
      public void run() {
        notifyWatchers(type, carrier);
      }
    });
  }

  /**
   * Adds the specified callback to the list of watchers
   * @param watcher TransactionCallback
   */
  public void addWatcher(final TransactionCallback watcher) {
    synchronized (list) {
      list.add(watcher);
    }
  }

  /**
   * Removes the specified callback from the list of watchers
   * @param watcher TransactionCallback
   */
  public void removeWatcher(TransactionCallback watcher) {
    synchronized (list) {
      list.removeElement(watcher);
    }
  }

  /**
   * Passes the transaction to all registered watchers
   * @param type int transaction type
   * @param carrier Carrier
   */
  private void notifyWatchers(int type, Carrier carrier) {
    // The lock is held while callbacks run, so adding or removing a watcher from another thread
    // waits for the loop to end. An exception from one watcher is dropped, and the remaining
    // watchers are still called.
    synchronized (list) {
      for (int i = 0; i < list.size(); i++) {
        try {
          ( (TransactionCallback) list.get(i)).doTransaction(type, carrier);
        }
        catch (Exception ex) {
        }
      }
    }
  }
}
