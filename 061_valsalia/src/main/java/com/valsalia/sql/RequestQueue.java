package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectSet;

import java.sql.SQLException;

public class RequestQueue {
    /**
     * Cursors waiting on this queue
     */
    private ObjectSet pending = new ObjectSet();

    protected int timeout;
    /**
     * Keys queued for processing
     */
    protected ObjectArrayList readyQueue = new ObjectArrayList();

    /**
     * Cache of keys we have seen updates for
     */
    private ObjectArrayList seen = new ObjectArrayList();
    /**
     * One reusable key passed to findMatching. It is only used while holding the readyQueue lock.
     */
    private CacheKey scratch = new CacheKey(null, null, null);

    private LockingTableBase connection;

    public RequestQueue(LockingTableBase connection) throws SQLException {
        this.connection = connection;
        timeout = connection.getTimeout(true, 3000);
    }

    protected int getTimeout() {
        return timeout;
    }

    protected void addWaiter(CursorHandle surl) {
        synchronized (pending) {
            pending.add(surl);
        }
    }

    protected void removeWaiter(CursorHandle surl) {
        // The removal and the emptiness check happen under one lock on pending.
        synchronized (pending) {
            pending.remove(surl);
            // the queue is released once the last waiter leaves
            if (pending.size() == 0) {
                connection.removeQueue(this);
            }
        }
    }

    /**
     * Check for an empty readyQueue
     */

    protected boolean isQueueEmpty() {
        // Locked with readyQueue so the check sees a consistent size while enqueue or takeMatching
        // run.
        synchronized (readyQueue) {
            return readyQueue.size() == 0;
        }
    }

    /**
     * Enqueue a given CacheKey instance onto the readyQueue, unless its key
     * has no locks, has been seen before or is already queued.
     *
     * @param cacheKey the CacheKey to queue
     *
     */

    protected void enqueue(CacheKey cacheKey) {
        synchronized (readyQueue) {
            // The lock check, the duplicate check and the add share the readyQueue lock, so
            // concurrent callers cannot queue the same key twice.
            if (connection.countLocks(cacheKey.keyBytes)>0) {
                if ((! containsSeen(cacheKey.keyBytes)) &&
                        (readyQueue.indexOf(cacheKey) < 0)) {
                    readyQueue.add(cacheKey);
                }
            }
        }
    }

    /**
     * Add key to the 'seen' cache
     *
     * @param key a byte array representing the key
     */
    protected void markSeen(byte[] key) {
        synchronized (seen) {
            seen.add(key);
        }
    }

    /**
     * Check to see is a given key is in the seen cache
     *
     * @param key a byte array representing the key
     */
    protected boolean containsSeen(byte[] key) {
        synchronized (seen) {
            return seen.contains(key);
        }
    }

    protected CacheKey takeMatching(byte[] table) {
        synchronized (readyQueue) {
            // Matching runs under the readyQueue lock because scratch is shared.
            return ScrollCursorSingle.findMatching(readyQueue, scratch, table);
        }
    }
}
