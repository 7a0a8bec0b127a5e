/*
 * Keeps a synchronized table of per-handle log entries, keyed by each handle's long name, and
 * sends each transaction on a cached handle to its entry, formatted by AdminLogFormatter.
 * Subclasses decide how an entry is created, written and closed. The constructor fills the table
 * from the pool's active handles. Later, register and onEvent code 1 add handles, and unregister
 * drops them. Transactions on handles not in the table are ignored, so only registered handles are
 * logged.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.SyncHashTable;
import com.valsalia.sql.common.Carrier;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.NamedElement;
import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.sql.server.ServerHandlePool;

import java.sql.SQLException;

/**
 * <p/>
 * a common operation must be log every Transaction of  connection,
 * such as recording SQL executions etc. LogHandler is a traditional class to implement this.
 */

abstract class LogHandler implements TransactionCallback, ServerEventHandler {
  /**
   * The value is whatever createEntry returned, or the long name itself for a handle cached
   * without calling createEntry.
   */
  private SyncHashTable cache = new SyncHashTable(111);

  protected Object lookup(String fullPath) {
    return cache.get(fullPath);
  }

  protected LogHandler(ServerHandlePool b, boolean doTransact) {
    if (b != null) {
      Object[] result = b.getHandles();
      for (int i = 0; i < result.length; i++) {
        cacheEntry((ConnectionEntry) result[i], doTransact);
      }
    }
  }

  /**
   * @see TransactionCallback#doTransaction
   */
  public void doTransaction(int eventCode, Carrier param)
      throws SQLException {

    String keyString = param.getHandle().getLongName();
    Object entry = cache.get(keyString);
    if (entry != null) {
      applyTransaction(entry, AdminLogFormatter.formatEvent(eventCode, param));
    }
  }

  private void cacheEntry(NamedElement source, boolean doTransact) {
    // Null or inactive handles are never cached, so doTransaction ignores their transactions.
    if (source == null || !source.isActive()) {
      return;
    }

    try {
      if (doTransact) {
        Object newEntry = createEntry(source);
        if (newEntry != null) {
          cache.put(source.getLongName(), newEntry);
        }
      }
      else {
        // Without createEntry the long name is stored as the entry, so applyTransaction and
        // closeEntry receive that string.
        cache.put(source.getLongName(), source.getLongName());
      }
    }
    catch (Exception ex) {
      // A createEntry failure leaves the handle uncached instead of aborting the constructor or
      // the event.
      System.err.println(ex);
    }
  }

  public void onEvent(int eventCode, NamedElement param) {
    if (eventCode == 1) {
      cacheEntry(param, true);
    }
    else if (eventCode == 1) {
      Object oldEntry = lookup(param.getLongName());
      if (oldEntry != null) {
        try {
          this.closeEntry(oldEntry);
        }
        catch (SQLException ex) {
          System.err.println(ex);
        }
      }
      cache.remove(param.getLongName());
    }

  }

  public void closeAll() {
    Object[] entries = cache.values();
    for (int i = 0; i < entries.length; i++) {
      if (entries[i] != null) {
        try {
          closeEntry(entries[i]);
        }
        catch (SQLException ex) {
          System.err.println(ex);
        }
      }
    }
  }

  /**
   * Starts logging a handle that the remote admin added.
   */
  public void register(NamedElement source) {
    cacheEntry(source, true);
  }

  /**
   * Logs a statement that starts under an entry; a null entry is a handle not logged.
   */
  public void startStatement(Object entry, String sql) throws SQLException {
    if (entry != null) {
      applyTransaction(entry, sql);
    }
  }

  /**
   * Closes an entry and stops logging its handle.
   */
  public void unregister(Object entry) throws SQLException {
    if (entry != null) {
      // The entry leaves the table before it is closed, so a closeEntry failure still stops
      // further logging to it.
      cache.removeValue(entry);
      closeEntry(entry);
    }
  }

  protected abstract Object createEntry(NamedElement source)
      throws SQLException;

  protected abstract void applyTransaction(Object entry, String message)
      throws SQLException;

  protected abstract void closeEntry(Object entry) throws SQLException;

}
