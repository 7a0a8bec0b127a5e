package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The tables open in this VM, by table key. A key can also be locked while its files are being
 * created or changed, which holds off anyone opening it.
 */
public class TablePool {
  private final CursorFactory factory;
  private final HashMap<String, SharedTable> open = new HashMap<>();
  private final HashSet<String> locked = new HashSet<>();

  public TablePool(CursorFactory factory) {
    this.factory = factory;
  }

  /**
   * The open table for key, or a new one from the factory. Returns null when the factory knows
   * no structure for it, and Boolean.FALSE when the key stayed locked for the lock timeout.
   */
  public synchronized Object acquire(String key, int access, Object args, int cursorType, ConnectionInfo info) throws SQLException {
    if (!waitFor(() -> !locked.contains(key), info.lockTimeout)) {
      return Boolean.FALSE;
    }
    SharedTable table = open.get(key);
    if (table == null || table.isClosed()) {
      Object created = factory.createCursor(key, access, args, cursorType, info, null);
      if (created == null) {
        return null;
      }
      table = (SharedTable) created;
      open.put(key, table);
    }
    table.acquired(key);
    return table;
  }

  public synchronized boolean isOpen(String key) {
    SharedTable table = open.get(key);
    return table != null && !table.isClosed();
  }

  /** Locks key once no table is open under it and no one else holds it; false after timeout ms. */
  public synchronized boolean tryLock(String key, int timeout) {
    if (!waitFor(() -> !locked.contains(key) && !isOpen(key), timeout)) {
      return false;
    }
    locked.add(key);
    return true;
  }

  public synchronized void unlock(String key) {
    locked.remove(key);
    notifyAll();
  }

  synchronized void remove(SharedTable table) {
    if (open.get(table.getKey()) == table) {
      open.remove(table.getKey());
    }
    notifyAll();
  }

  /** Closes every open table. */
  public void clear() {
    ArrayList<SharedTable> tables;
    synchronized (this) {
      tables = new ArrayList<>(open.values());
      open.clear();
      notifyAll();
    }
    for (SharedTable table : tables) {
      try {
        table.close();
      } catch (SQLException ignored) {
        // a table that fails to close is dropped all the same
      }
    }
  }

  private boolean waitFor(java.util.function.BooleanSupplier condition, int timeout) {
    long until = System.currentTimeMillis() + Math.max(timeout, 0);
    while (!condition.getAsBoolean()) {
      long left = until - System.currentTimeMillis();
      if (left <= 0) {
        return false;
      }
      try {
        wait(left);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return true;
  }
}
