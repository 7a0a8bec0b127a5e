package com.valsalia.sql;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import com.valsalia.global.ObjectArrayList;

public class ConnectionEventSupport implements ConnectionEventListener {

    protected ObjectArrayList listeners = null;

    public ConnectionEventSupport() {
        listeners = new ObjectArrayList();
    }

    public void connectionClosed(ConnectionEvent ce) {
        throw new UnsupportedOperationException(
                "Method connectionClosed() not yet implemented.");
    }

    public void connectionErrorOccurred(ConnectionEvent ce) {
        throw new UnsupportedOperationException(
                "Method connectionErrorOccurred() not yet implemented.");
    }

    /**
     * A listener that is already registered is not added a second time.
     */
    public synchronized void addConnectionEventListener(ConnectionEventListener listener) {

        // The method locks this object and then the list; fireConnectionEvent locks only the list,
        // and only while it copies it.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public synchronized void removeConnectionEventListener(
            ConnectionEventListener listener) {

        synchronized (listeners) {
            listeners.removeElement(listener);
        }
    }

    protected void fireConnectionEvent(ConnectionEvent event) {
        // An event without an SQLException is reported as a close; one with an exception is
        // reported as an error.
        SQLException e = event.getSQLException();

        // Listeners are copied while the list is locked and called after it is released, so they
        // may add or remove listeners.
        Object[] snapshot;
        synchronized (listeners) {
            snapshot = listeners.toArray();
        }
        for (int i = 0; i < snapshot.length; i++) {
            ConnectionEventListener l =
                    (ConnectionEventListener) snapshot[i];

            if (e == null) {
                l.connectionClosed(event);
            } else {
                l.connectionErrorOccurred(event);
            }
        } // next i
    }

}
