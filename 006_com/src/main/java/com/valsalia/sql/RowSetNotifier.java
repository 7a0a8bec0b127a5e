package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

/**
 * Provide a mechanism for notifying the listeners that is about to be attached
 * to this RowSet object.
 */
public class RowSetNotifier
{
  /**
   * Registered listeners.
   */
  private ObjectArrayList listeners = new ObjectArrayList();
  /**
   * Used as the source of every event fired to listeners.
   */
  private RowSet rowSet = null;
  public RowSetNotifier(RowSet rowSet)
  {
    this.rowSet = rowSet;
  }

  /**
   * Registers the designated listener to receive notification for events
   * fired on this <code> RowSet </code> object.
   */
  public void addRowSetListener(RowSetListener rowSetListener)
  {
    // Null listeners are ignored, and each listener is registered at most once.
    if(rowSetListener == null) return;
    synchronized(listeners)
    {
    if(!listeners.contains(rowSetListener))
      listeners.add(rowSetListener);
    }
  }

  /**
   * Removes the designated listener from the list of component listeners
   * for this RowSet object.
   */
  public void removeRowSetListener(RowSetListener rowSetListener)
  {
    synchronized(listeners)
    {
      listeners.remove(rowSetListener);
    }
  }

  /**
   * Notifies all registered listeners that the cursor for this object
   * has moved.
   */
  public void fireCursorMoved()
  {
    // Unsynchronized fast path. With no listeners, no event object is created.
    if(listeners.size() <= 0) return;
    RowSetEvent rowSetEvent = new RowSetEvent(rowSet);
    synchronized(listeners)
    {
      // Listeners are called newest first while the lock is held. Iterating backwards means a
      // listener that removes itself during the callback does not cause the others to be skipped.
      for(int i = listeners.size() - 1; i >= 0; --i)
        ((RowSetListener)listeners.get(i)).cursorMoved(rowSetEvent);
    }
  }
  
  /**
   * Notifies all registered listeners that one or more rows
   * have changed.
   */
  public void fireRowChanged()
  {
    if(listeners.size() <= 0) return;
    RowSetEvent rowSetEvent = new RowSetEvent(rowSet);
    synchronized(listeners)
    {
      for(int i = listeners.size() - 1; i >= 0; --i)
        ((RowSetListener)listeners.get(i)).rowChanged(rowSetEvent);
    }
  }
  
  /**
   * Notifies all registered listeners that all rows and columns
   * have changed.
   */
  public void fireRowSetChanged()
  {
    if(listeners.size() <= 0) return;
    RowSetEvent rowSetEvent = new RowSetEvent(rowSet);
    synchronized(listeners)
    {
      for(int i = listeners.size() - 1; i >= 0; --i)
        ((RowSetListener)listeners.get(i)).rowSetChanged(rowSetEvent);
    }
  }
}
