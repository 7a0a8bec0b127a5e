/*
 * Keeps, for one KeyedTable, a queue of busy FilteredTables, a list of free HashKeys and a list of
 * raw key arrays, each guarded by its own list's lock. Releasing the last busy table removes this
 * cache from the owner's observers. A key becomes free only if the owner reports a positive record
 * length for its hash, the hash is not in keyList and the key is not already free.
 */
package com.valsalia.sql;

import com.valsalia.global.Constants;
import com.valsalia.global.LinkedDeque;
import com.valsalia.global.ObjectList;

/**
 * Tracks the busy FilteredTables and free HashKeys for one KeyedTable.
 */
public class StatementCache {
    private KeyedTable owner;
    protected int limit;
    private LinkedDeque busyList = new LinkedDeque();
    protected ObjectList freeList = new ObjectList();
    private ObjectList keyList = new ObjectList();
    private HashKey emptyKey = new HashKey(null, Constants.EMPTY_BYTES, Constants.EMPTY_BYTES);

    public StatementCache(KeyedTable owner) {
        this.owner = owner;
        // The limit is read once, at construction.
        this.limit = owner.getCacheLimit();
    }

    protected int getLimit() {
        return limit;
    }

    protected void addBusy(FilteredTable table) {
        synchronized (busyList) {
            busyList.addLast(table);
        }
    }

    protected void releaseBusy(FilteredTable table) {
        synchronized (busyList) {
            busyList.removeFirstOccurrence(table);
            if (busyList.size() == 0) {
                owner.removeObserver(this);
            }
        }
    }

    /**
     * Returns true when no free key is held.
     */
    protected boolean isFree() {
        synchronized (freeList) {
            return freeList.size() == 0;
        }
    }

    protected void addFree(HashKey key) {
        synchronized (freeList) {
            if (owner.getRecordLength(key.hash) > 0 && !containsKey(key.hash) && freeList.indexOf(key) < 0) {
                freeList.add(key);
            }
        }
    }

    protected void addKey(byte[] bytes) {
        synchronized (keyList) {
            keyList.add((Object) bytes);
        }
    }

    /**
     * Called from addFree while freeList's lock is held.
     */
    protected boolean containsKey(byte[] bytes) {
        return keyList.contains(bytes);
    }

    /**
     * Searches freeList with the shared emptyKey as the probe, holding freeList's lock.
     */
    protected HashKey findByKey(byte[] bytes) {
        synchronized (freeList) {
            return BufferedCursor.findRecord(freeList, emptyKey, bytes);
        }
    }
}
