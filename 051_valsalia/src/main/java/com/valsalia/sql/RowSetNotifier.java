/*
 * Keeps a list of RowSetListener objects for one RowSet and sends cursor-moved, row-changed and
 * row-set-changed events to them. Adding, removing and each notification loop all lock the list,
 * and each notify method builds one RowSetEvent whose source is the stored row set and passes it
 * to every listener while it holds that lock.
 */
package com.valsalia.sql;

import com.valsalia.global.FileList;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

public class RowSetNotifier {
    /**
     * All adds, removes and notification loops lock on this list's own monitor.
     */
    private FileList listeners = new FileList();
    private RowSet rowSet = null;

    public RowSetNotifier(RowSet rowSet) {
        this.rowSet = rowSet;
    }

    public void addRowSetListener(RowSetListener listener) {
        // Null listeners are ignored, and a listener already in the list is not added again, so
        // each one gets at most one call per event.
        if (listener != null) {
            synchronized (this.listeners) {
                if (!this.listeners.contains(listener)) {
                    this.listeners.add(listener);
                }
            }
        }

    }

    public void removeRowSetListener(RowSetListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public void notifyCursorMoved() {
        if (this.listeners.size() > 0) {
            // No event is built when the list is empty; otherwise one event object is shared by
            // every listener.
            RowSetEvent event = new RowSetEvent(this.rowSet);
            synchronized (this.listeners) {
                // Walks from the last index down to zero, so listeners are called in the reverse
                // of their list order.
                for (int i = this.listeners.size() - 1; i >= 0; --i) {
                    RowSetListener listener = (RowSetListener) this.listeners.get(i);
                    listener.cursorMoved(event);
                }
            }
        }

    }

    public void notifyRowChanged() {
        if (this.listeners.size() > 0) {
            RowSetEvent event = new RowSetEvent(this.rowSet);
            synchronized (this.listeners) {
                for (int i = this.listeners.size() - 1; i >= 0; --i) {
                    RowSetListener listener = (RowSetListener) this.listeners.get(i);
                    listener.rowChanged(event);
                }
            }
        }

    }

    public void notifyRowSetChanged() {
        if (this.listeners.size() > 0) {
            RowSetEvent event = new RowSetEvent(this.rowSet);
            synchronized (this.listeners) {
                for (int i = this.listeners.size() - 1; i >= 0; --i) {
                    RowSetListener listener = (RowSetListener) this.listeners.get(i);
                    listener.rowSetChanged(event);
                }
            }
        }

    }
}
