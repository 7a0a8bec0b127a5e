/*
 * Keeps a list of RowSetListeners for one RowSet and sends each row-set event to them, newest
 * first, since the list is walked from its end.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

public class RowSetNotifier
{
  private ObjectArrayList listeners = new ObjectArrayList();

  private RowSet rowSet = null;

  public RowSetNotifier(RowSet owner) {
    this.rowSet = owner;
  }

  public void addListener(RowSetListener listener)
  {
    // Null listeners are ignored, and a listener already present, found by indexOf, is not added
    // twice.
    if (listener != null)
      synchronized (this.listeners) {
        if (this.listeners.indexOf(listener) < 0)
          this.listeners.add(listener);
      }
  }

  public void removeListener(RowSetListener listener)
  {
    synchronized (this.listeners) {
      this.listeners.remove(listener);
    }
  }

  public void fireCursorMoved() {
    // The size check runs without the lock, so no event is built when nobody listens; callbacks
    // then run while holding the list lock, so add and remove from other threads wait for them.
    if (this.listeners.size() > 0) {
      RowSetEvent event = new RowSetEvent(this.rowSet);
      synchronized (this.listeners) {
        for (int i = this.listeners.size() - 1; i >= 0; i--)
          ((RowSetListener)this.listeners.get2(i)).cursorMoved(event);
      }
    }
  }

  public void fireRowChanged()
  {
    if (this.listeners.size() > 0) {
      RowSetEvent event = new RowSetEvent(this.rowSet);
      synchronized (this.listeners) {
        for (int i = this.listeners.size() - 1; i >= 0; i--)
          ((RowSetListener)this.listeners.get2(i)).rowChanged(event);
      }
    }
  }

  public void fireRowSetChanged()
  {
    if (this.listeners.size() > 0) {
      RowSetEvent event = new RowSetEvent(this.rowSet);
      synchronized (this.listeners) {
        for (int i = this.listeners.size() - 1; i >= 0; i--)
          ((RowSetListener)this.listeners.get2(i)).rowSetChanged(event);
      }
    }
  }
}
