package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * The objects (open tables) shared under keys (table files), with what is registered for each key:
 * the definition a CREATE TABLE leaves, and the owner holding the key while it defines or changes
 * the table. acquire waits while another owner holds the key.
 */
public class ObjectPool {
  private static final class Entry {
    Object owner;
    Object definition;
    Object value;
    int users;
  }

  private final CursorFactory factory;
  private final HashMap entries = new HashMap();

  public ObjectPool(CursorFactory factory) {
    this.factory = factory;
  }

  /**
   * The object shared under key, opened through the factory (with the access mode and open type
   * given) when there is none yet. Returns null when the factory can open nothing, and the owner
   * holding the key (not an opened object) when the key stays held for the settings' lock timeout
   * (0 for 1000 ms).
   */
  public Object acquire(String key, int access, Object args, int openType, OpenContext settings)
      throws SQLException {
    int timeout = settings.timeout;
    long deadline = System.currentTimeMillis() + (timeout == 0 ? 1000 : Math.max(timeout, 0));
    Object definition;
    synchronized (this) {
      Entry e = (Entry) entries.get(key);
      while (e != null && e.owner != null) {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
          return e.owner;
        }
        try {
          wait(left);
        } catch (InterruptedException ex) {
          return e.owner;
        }
        e = (Entry) entries.get(key);
      }
      if (e != null && e.value != null) {
        e.users++;
        return e.value;
      }
      definition = e == null ? null : e.definition;
      Object value = factory.createCursor(key, access, args, openType, settings, definition);
      if (value == null) {
        return null;
      }
      if (e == null) {
        e = new Entry();
        entries.put(key, e);
      }
      if (e.value == null) {
        e.value = value;
      }
      e.users++;
      return e.value;
    }
  }

  /** Whether anything (an open object, a definition or a holder) is kept under key. */
  public synchronized boolean contains(String key) {
    return entries.containsKey(key);
  }

  /** Takes key for owner: refused while another owner holds it or an object is open under it. */
  public synchronized boolean tryLock(String key, Object owner) {
    Entry e = (Entry) entries.get(key);
    if (e == null) {
      e = new Entry();
      entries.put(key, e);
    }
    if (e.value != null || e.owner != null && e.owner != owner) {
      return false;
    }
    e.owner = owner;
    return true;
  }

  /** Frees key; a key with nothing else kept under it is dropped. */
  public synchronized void unlock(String key) {
    Entry e = (Entry) entries.get(key);
    if (e != null) {
      e.owner = null;
      if (e.value == null && e.definition == null) {
        entries.remove(key);
      }
      notifyAll();
    }
  }

  /** Frees key and registers definition for it, which the factory is handed when it opens key. */
  public synchronized void unlockWithContext(String key, Object definition) {
    Entry e = (Entry) entries.get(key);
    if (e == null) {
      e = new Entry();
      entries.put(key, e);
    }
    e.definition = definition;
    unlock(key);
  }

  /**
   * Gives back one use of value, acquired under key. The last use drops it, keeping the key's
   * definition; true then, so the caller closes it.
   */
  public synchronized boolean release(String key, Object value) {
    Entry e = (Entry) entries.get(key);
    if (e == null || e.value != value || --e.users > 0) {
      return false;
    }
    e.value = null;
    e.users = 0;
    if (e.owner == null && e.definition == null) {
      entries.remove(key);
    }
    notifyAll();
    return true;
  }

  /** Forgets every key. */
  public synchronized void clear() {
    entries.clear();
    notifyAll();
  }
}
