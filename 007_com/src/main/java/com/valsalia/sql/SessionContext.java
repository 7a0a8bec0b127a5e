/*
 * Tracks, for one session on a table, the keyed values waiting to be handled, the objects already
 * processed and the cursors waiting on the session. Its id is fixed at construction from the
 * table. When the last waiting cursor is removed, the context removes itself from the table's
 * listeners.
 */
package com.valsalia.sql;

class SessionContext {
  protected long sessionId;
  protected com.dorlafen.global.ExprList pending = new com.dorlafen.global.ExprList();
  protected com.dorlafen.global.ObjectMap keyed = new com.dorlafen.global.ObjectMap(); // key => KeyedValue
  private com.dorlafen.global.ObjectMap processed = new com.dorlafen.global.ObjectMap(16);
  private com.dorlafen.global.ExprList waiters = new com.dorlafen.global.ExprList();

  private AbstractTable owner;

  protected final long getSessionId() {
    return this.sessionId;
  }

  public SessionContext(AbstractTable cursor) throws
      java.sql.SQLException {
    super();
    owner = cursor;
    // The session sees the rows the table holds now (its row count, waiting up to 3000 ms).
    sessionId = owner.computeOffset(true, 3000);
  }

  protected boolean isIdle() {
    synchronized (pending) {
      return pending.size() == 0;
    }
  }

  protected void register(KeyedValue lh) {
    Object key = lh.getValue();
    synchronized (pending) {
      // A value is queued only when its long value is positive and isZero is false, and only the
      // first value for each key is kept; pending and keyed change together under the pending
      // lock, which isIdle also takes.
      if (lh.getLongValue() > 0 && !lh.isZero()) {
        if (keyed.get(key) == null) {
          pending.add(lh);
          keyed.put(key, lh);
        }
      }
    }
  }

  protected void markProcessed(Object o) {
    synchronized (processed) {
      // An object is marked by mapping it to itself; isProcessed only checks that an entry exists.
      processed.put(o, o);
    }
  }

  protected boolean isProcessed(Object o) {
    return processed.get(o) != null;
  }

  protected void addWaiter(Cursor cursor) {
    waiters.add(cursor);
  }

  protected void removeWaiter(Cursor cursor) {
    synchronized (waiters) {
      waiters.remove(cursor);
      if (waiters.size() == 0) {
        owner.removeListener(this);
      }
    }
  }
}
