/*
 * Tracks pending requests, active RecordKey entries and excluded keys for a KeyTableSession.
 * Requests are added with acquire and removed with release, and the release that empties the list
 * returns the pool through returnToPool. An entry is added only if the session counts entries for
 * its key, the key is not excluded, and no equal entry is present. Entries are found by key with
 * defaultKey as the probe.
 */
package com.valsalia.sql;

import com.valsalia.global.NullValues;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class ResourcePool {
    private KeyTableSession connection;
    protected int timeoutMillis;
    private ObjectList pendingRequests;
    protected ObjectList activeEntries;
    private ObjectList excludedKeys;
    private RecordKey defaultKey;

    public ResourcePool(KeyTableSession connection) throws SQLException {
        this.pendingRequests = new ObjectList();
        this.activeEntries = new ObjectList();
        this.excludedKeys = new ObjectList();
        this.defaultKey = new RecordKey(null, NullValues.NULL_BYTES,
                                               NullValues.NULL_BYTES);
        this.connection = connection;
        this.timeoutMillis = connection.computeTimeout(true, 3000);
    }

    protected int getTimeout() {
        return this.timeoutMillis;
    }

    protected void acquire(PendingRequest request) {
        this.pendingRequests.add(request);
    }

    protected void release(PendingRequest request) {
        // The emptiness check runs under the same lock as the removal.
        synchronized (this.pendingRequests) {
            this.pendingRequests.remove(request);
            if (this.pendingRequests.size() == 0) {
                this.connection.returnToPool(this);
            }
        }
    }

    protected boolean isIdle() {
        synchronized (this.activeEntries) {
            return this.activeEntries.size() == 0;
        }
    }

    protected void addEntry(RecordKey entry) {
        synchronized (this.activeEntries) {
            if ((this.connection.countEntries(entry.data) > 0) &&
                    (!isExcluded(entry.data)) &&
                    (this.activeEntries.indexOf(entry) < 0)) {
                this.activeEntries.add(entry);
            }
        }
    }

    protected void excludeKey(byte[] key) {
        synchronized (this.excludedKeys) {
            this.excludedKeys.add(key);
        }
    }

    protected boolean isExcluded(byte[] key) {
        return this.excludedKeys.contains(key);
    }

    protected RecordKey findEntry(byte[] key) {
        synchronized (this.activeEntries) {
            return CursorRecordSet.findRecord(this.
                    activeEntries,
                    this.defaultKey, key);
        }
    }
}
