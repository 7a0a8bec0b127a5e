package com.valsalia.sql;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import com.valsalia.collect.ObjectList;

public abstract class ConnectionEventSupport
{
    protected ObjectList listeners = null;

    protected abstract void onError(SQLException m);

    public ConnectionEventSupport()
    {
        this.listeners = new ObjectList();
    }

    /**
     * A listener that is already registered is not added again, so each one gets a single callback
     * per event.
     */
    public synchronized void addConnectionEventListener(ConnectionEventListener listener)
    {
        synchronized (this.listeners) {

            if (!this.listeners.contains(listener)) {

                this.listeners.add(listener);
            }
        }
    }

    public synchronized void removeConnectionEventListener(ConnectionEventListener listener)
    {
        synchronized (this.listeners) {

            this.listeners.remove(listener);
        }
    }

    protected void fireConnectionEvent(ConnectionEvent ce)
    {
        SQLException error = ce.getSQLException();

        // Events without an SQLException go to connectionClosed and all others to
        // connectionErrorOccurred. Callbacks run on a copy taken under the listeners lock, after
        // it is released, so they may add or remove listeners.
        Object[] snapshot;
        synchronized (this.listeners) {

            snapshot = this.listeners.toArray();
        }

        for (int i = 0; i < snapshot.length; ++i) {

            ConnectionEventListener listener = (ConnectionEventListener) snapshot[i];

            if (error == null) {

                listener.connectionClosed(ce);

            } else {

                listener.connectionErrorOccurred(ce);
            }
        }
    }
}
