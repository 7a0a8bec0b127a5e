/*
 * Keeps a list of RowSetListeners for one RowSet and tells them of cursor moves, row changes and
 * row set changes. Each fire method builds one RowSetEvent whose source is that RowSet and calls
 * every listener while holding the list's lock. Adding, removing and firing all lock the same
 * list, so the list does not change while a notification is running.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

/**
 * Keeps the listeners of a RowSet and notifies them of its cursor, row and
 * row set changes.
 */
public class RowSetEventDispatcher
{
	// Listeners of the RowSet
	private ObjectList listeners= new ObjectList();
	private RowSet rowSet= null;

	public RowSetEventDispatcher(RowSet rowSet) {
		this.rowSet= rowSet;
	}
	
	public void addRowSetListener(RowSetListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				// A listener that is already in the list is not added again, so it gets each event
				// once.
				if (!listeners.contains(listener))
					listeners.add(listener);
			}
		}
	}

	public void removeRowSetListener(RowSetListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
	
	public void fireCursorMoved() {
		
		// The size is checked without the lock, so no event is built when nobody listens.
		if (this.listeners.size() > 0) {
			RowSetEvent event = new RowSetEvent(rowSet);
			synchronized (this.listeners) {
				// The loop runs from the end of the list, so the most recently added listener is
				// notified first.
				for (int i=this.listeners.size()-1; i>=0; i--) {
					((RowSetListener)this.listeners.get(i)).cursorMoved( event );
				}
			}
		}
	}
	
	public void fireRowChanged() {
		
		if (this.listeners.size() > 0) {
			RowSetEvent event = new RowSetEvent(rowSet);
			synchronized (this.listeners) {
				for (int i=this.listeners.size()-1; i>=0; i--) {
					((RowSetListener)this.listeners.get(i)).rowChanged(event);
				}
			}
		}
	}
	
	public void fireRowSetChanged() {
		
		if (this.listeners.size() > 0) {
			RowSetEvent event= new RowSetEvent(rowSet);
			synchronized (listeners) {
				// Pre-decrementing in the condition visits the same indexes, size-1 down to 0, as
				// the other two fire methods.
				for (int i= listeners.size(); --i>=0; ) {
					((RowSetListener)listeners.get(i)).rowSetChanged( event );
				}
			}
		}
		
	}
}
