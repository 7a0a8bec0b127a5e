/*
 * Holds a kind code, an object queue and a long-keyed table; isEmpty reads the queue size while
 * holding the queue's monitor.
 */
package com.valsalia.sql;

class PendingQueue {

    protected int kind;

    protected com.dorlafen.global.ObjectArrayList queue = new com.dorlafen.global.ObjectArrayList();
    protected com.valsalia.global.LongKeyHashtable lockObject = new com.valsalia.global.LongKeyHashtable();

    protected final int getKind() {
        return this.kind;
    }

    protected final boolean isEmpty() {
        synchronized (queue) {
            return queue.size() == 0;
        }
    }
}
