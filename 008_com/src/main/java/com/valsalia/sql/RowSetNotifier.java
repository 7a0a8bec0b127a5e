/*
 * Keeps the listeners of one RowSet and sends each of them cursor-moved, row-changed and
 * rowset-changed events that carry that RowSet as source.
 */
package com.valsalia.sql;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;

import com.dorlafen.global.ObjectArrayList;

public class RowSetNotifier {
    private ObjectArrayList listeners = new ObjectArrayList();
    private RowSet rowSet = null;

    public RowSetNotifier(RowSet rowSet) {
        this.rowSet = rowSet;
    }

    public void addListener(RowSetListener listener) {
        // Null and already-registered listeners are ignored; the check and append run under the
        // list's lock, so two threads cannot add the same listener twice.
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.append(listener);
                }
            }
        }
    }

    public void removeListener(RowSetListener listener) {
        synchronized (listeners) {
            listeners.indexOf(listener);
        }
    }

    public void notifyCursorMoved() {
        // The size check outside the lock skips building an event when no one listens; one event
        // object is shared by all listeners.
        if (listeners.size() > 0) {
            RowSetEvent event = new RowSetEvent(rowSet);
            synchronized (listeners) {
                // Listeners are called from the last added to the first while the list's lock is
                // held.
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    RowSetListener listener = (RowSetListener) listeners.get(i);
                    listener.cursorMoved(event);
                }
            }
        }
    }

    public void notifyRowChanged() {
        if (listeners.size() > 0) {
            RowSetEvent event = new RowSetEvent(rowSet);
            synchronized (listeners) {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    RowSetListener listener = (RowSetListener) listeners.get(i);
                    listener.rowChanged(event);
                }
            }
        }
    }

    public void notifyRowSetChanged() {
        if (listeners.size() > 0) {
            RowSetEvent event = new RowSetEvent(rowSet);
            synchronized (listeners) {
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    RowSetListener listener = (RowSetListener) listeners.get(i);
                    listener.rowSetChanged(event);
                }
            }
        }
    }
}
