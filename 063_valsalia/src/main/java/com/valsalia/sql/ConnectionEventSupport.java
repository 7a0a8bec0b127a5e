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

        // The method locks this object and then the list; fireConnectionEvent locks only the list.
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

        // Listeners are called while the list is locked, so other threads cannot add or remove
        // listeners until every listener has been notified.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                ConnectionEventListener l =
                        (ConnectionEventListener) listeners.get2(i);

                if (e == null) {
                    l.connectionClosed(event);
                } else {
                    l.connectionErrorOccurred(event);
                }
            } // next i
        }
    }

}
