/*
 * Tracks the listeners waiting on a row-number table and the entries currently in flight for it.
 * When the last pending listener is removed, the queue unregisters itself from the table.
 * In-flight entries are kept both in a list and in a map keyed by code, and the list's lock guards
 * the two together.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class RequestQueue {
    private RowNumberTable connection;
    protected int waitTimeout;
    private com.dorlafen.global.Queue pendingQueue = new com.dorlafen.global.Queue();
    protected com.dorlafen.global.ObjectArrayList inFlight = new com.dorlafen.global.ObjectArrayList();
    protected com.dorlafen.global.IntObjectMap lookupIndex = new com.dorlafen.global.IntObjectMap();

    /**
     * Calls computeRowCount once, so the accepted range is fixed when the queue is built.
     */
    public RequestQueue(RowNumberTable c) throws SQLException {
        this.connection = c;
        // Upper bound for entry codes accepted by addToIndex: the table's row count.
        this.waitTimeout = c.computeRowCount(true, 3000);
    }

    protected int getWaitTimeout() {
        return this.waitTimeout;
    }

    protected void addPending(StatementListener callback) {
        this.pendingQueue.add(callback);
    }

    /**
     * Removing the last listener detaches this queue from the table. A later addPending will not
     * re-register it.
     */
    protected void removePending(StatementListener callback) {
        synchronized (this.pendingQueue) {
            this.pendingQueue.removeFirstOccurrence(callback);
            if (this.pendingQueue.size() == 0) {
                this.connection.removeHandler(this);
            }
        }
    }

    protected boolean isIdle() {
        boolean z;
        synchronized (this.inFlight) {
            z = this.inFlight.size() == 0;
        }
        return z;
    }

    /**
     * Accepts an entry only when its code is from 1 to waitTimeout and no entry with that code is
     * indexed. Otherwise it drops the entry silently. For example, with waitTimeout 100, code 0,
     * code 101 and a repeated code 7 are all ignored.
     */
    protected void addToIndex(TypedKey entry) {
        synchronized (this.inFlight) {
            if (entry.code <= this.waitTimeout && entry.code > 0 && this.lookupIndex.get(entry.code) == null) {
                this.inFlight.add(entry);
                this.lookupIndex.put(entry.code, entry);
            }
        }
    }
}
