/*
 * Keeps a list of distinct RowSetListener objects for one RowSet and sends each of the three row
 * set events to all of them. Each notification builds one RowSetEvent with the row set as source.
 * Listeners are called from the most recently added to the first, while the list's lock is held.
 */
package com.valsalia.sql;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

public class RowSetEventDispatcher {
    private com.dorlafen.global.ObjectArrayList listeners = new com.dorlafen.global.ObjectArrayList();
    private RowSet rowSet = null;

    public RowSetEventDispatcher(RowSet rowSet) {
        super();
        this.rowSet = rowSet;
    }

    public void addRowSetListener(RowSetListener listener) {
        // Null listeners are ignored, and a listener already present is not added twice, so it is
        // notified once per event.
        if (listener != null) {
            synchronized(this.listeners) {
                if (this.listeners.contains(listener) == false) {
                    this.listeners.add(listener);
                }
            }
        }
    }

    public void removeRowSetListener(RowSetListener listener) {
        synchronized(this.listeners) {
            this.listeners.removeObject(listener);
        }
    }

	public void notifyCursorMoved() {
        // The size check happens before locking, so with no listeners no event is created.
        if (this.listeners.getSize() > 0) {
            RowSetEvent event = new RowSetEvent(this.rowSet);
            synchronized(this.listeners) {
                for (int i = this.listeners.getSize() - 1; i >= 0; i--) {
                    ((RowSetListener)this.listeners.getElement(i)).cursorMoved(event);
                }
            }
        }
    }

	public void notifyRowChanged() {
        if (this.listeners.getSize() > 0) {
            RowSetEvent event = new RowSetEvent(this.rowSet);
            synchronized(this.listeners) {
                for (int i = this.listeners.getSize() - 1; i >= 0; i--) {
                    ((RowSetListener)this.listeners.getElement(i)).rowChanged(event);
                }
            }
        }
    }
    
	public void notifyRowSetChanged() {
        if (this.listeners.getSize() > 0) {
            RowSetEvent event = new RowSetEvent(this.rowSet);
            synchronized(this.listeners) {
                for (int i = this.listeners.getSize() - 1; i >= 0; i--) {
                    ((RowSetListener)this.listeners.getElement(i)).rowSetChanged(event);
                }
            }
        }
    }
}
