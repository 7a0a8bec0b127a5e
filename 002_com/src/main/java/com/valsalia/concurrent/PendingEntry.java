package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A value that ResourceCache loads under key after handing it out: load computes it, complete
 * ends the wait for it, result is the loaded value (null drops the key).
 */
public abstract class PendingEntry {
    final String key;
    private Object result;
    private boolean loaded;
    private boolean completed;
    private boolean cancelled;

    protected PendingEntry(String key) {
        this.key = key;
    }

    protected abstract Object compute() throws SQLException;

    synchronized boolean needsLoad() {
        return !loaded && !cancelled;
    }

    void load() throws SQLException {
        Object value = compute();
        synchronized (this) {
            result = value;
            loaded = true;
        }
    }

    synchronized void cancel() {
        cancelled = true;
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }

    synchronized void complete() {
        completed = true;
        notifyAll();
    }

    synchronized boolean isCompleted() {
        return completed;
    }

    synchronized Object result() {
        return result;
    }
}
