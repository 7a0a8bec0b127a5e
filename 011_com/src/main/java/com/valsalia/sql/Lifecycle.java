package com.valsalia.sql;

/**
 * Ties an open table to the database store it was opened from; the table is open while attached.
 */
public class Lifecycle {
    private Object store;

    public synchronized void attach(Object store) {
        this.store = store;
    }

    public synchronized void detach() {
        this.store = null;
    }

    public synchronized boolean isOpen() {
        return store != null;
    }

    public synchronized Object getStore() {
        return store;
    }
}
