/*
 * Tracks work for an owning table. Pending value wrappers are de-duplicated by their value in the
 * active map, registered objects are kept in a waiting map, and row listeners are kept in a list.
 * Each collection is guarded by its own lock. When the last listener is removed, the pool
 * unregisters itself from the table as an observer.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class ResourcePool {

  protected long timeout;

  private AbstractTable owner;

  protected com.dorlafen.global.ObjectList pending = new com.dorlafen.global.ObjectList();

  protected com.dorlafen.global.ObjectHashMap active = new com.dorlafen.global.ObjectHashMap();

  private com.dorlafen.global.ObjectHashMap waiting = new com.dorlafen.global.ObjectHashMap(16);

  private com.dorlafen.global.CircularLinkedList listeners = new com.dorlafen.global.CircularLinkedList();

  protected final long getTimeout() {
    return timeout;
  }

  public ResourcePool(AbstractTable table) throws SQLException {
    this.owner = table;
    // The timeout is whatever the owning table computes for the arguments true and 3000.
    this.timeout = table.computeTimeout(true, 3000);
  }

  protected boolean isEmpty() {
    boolean result;
    synchronized (pending) {
      result = pending.size() == 0;
    }
    return result;
  }

  protected void addPending(ValueWrapper s) {
    Object whereMeta = s.getValue();
    synchronized (pending) {
      // A wrapper is queued only if its length is positive, it is not zero, and no wrapper with
      // the same value is already active; duplicates are silently ignored. Both collections change
      // under the pending lock.
      if (s.getLength() > 0 && !s.isZero() && active.get(whereMeta) == null) {
        pending.add(s);
        active.put(whereMeta, s);
      }
    }
  }

  protected void register(Object object) {
    synchronized (waiting) {
      waiting.put(object, object);
    }
  }

  protected boolean contains(Object object) {
    synchronized (waiting) {
      return waiting.get(object) != null;
    }
  }

  protected void addListener(RowListener task) {
    synchronized (listeners) {
      listeners.add(task);
    }
  }

  protected void removeListener(RowListener task) {
    synchronized (listeners) {
      listeners.remove(task);
      // Removing the last listener makes the pool remove itself as an observer of the owning
      // table.
      if (listeners.size() == 0) {
        owner.removeObserver(this);
      }
    }
  }

}
