package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A load that a CacheLoader hands back before it is done: the key its result goes under, the
 * result, and whether it failed. ObjectCache.finishLoad puts the result in place.
 */
public class PendingLoad {
    protected String key;
    private Object result;
    private boolean failed;
    private boolean complete;

    public PendingLoad(String key) {
        this.key = key;
    }

    public synchronized void setResult(Object result) {
        this.result = result;
    }

    public synchronized void fail() {
        failed = true;
    }

    public synchronized boolean isFailed() {
        return failed;
    }

    public synchronized Object getResult() {
        return result;
    }

    public synchronized void complete() {
        complete = true;
        notifyAll();
    }

    /** The loading side is done with its resources; nothing of them is held here. */
    public void close() throws SQLException {
    }
}
