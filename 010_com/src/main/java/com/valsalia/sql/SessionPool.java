/*
 * Tracks work for one session handle allocated from a BaseTable: a queue of pending ValueWrapper
 * items indexed by key, a set of known keys and a list of active ChangeListeners. Changes to each
 * structure are made while holding that structure's monitor. When the last active listener is
 * removed, the pool unregisters itself from its connection.
 */
package com.valsalia.sql;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.ObjectArrayList;
import java.sql.SQLException;

class SessionPool {
    private BaseTable connection;
    protected long sessionHandle;
    protected ObjectArrayList pendingQueue = new ObjectArrayList();
    protected EncodingMap pendingIndex = new EncodingMap();
    private EncodingMap knownKeys = new EncodingMap(16);
    private LinkedObjectList activeList = new LinkedObjectList();

    protected final long getSessionHandle() {
        return this.sessionHandle;
    }

    public SessionPool(BaseTable conn) throws SQLException {
        this.connection = conn;
        this.sessionHandle = conn.allocateId(true, 3000);
    }

    protected boolean isIdle() {
        boolean isEmpty;
        ObjectArrayList bufferworkSpace = this.pendingQueue;
        synchronized (bufferworkSpace) {
            isEmpty = this.pendingQueue.getSize() == 0;
        }
        return isEmpty;
    }

    protected void enqueue(ValueWrapper item) {
        Object itemKey = item.getValue();
        ObjectArrayList bufferworkSpace = this.pendingQueue;
        synchronized (bufferworkSpace) {
            // An item is queued only when its size is above zero, isZero is false and its key is
            // not already pending, so a second item with the same key is dropped; queue and index
            // change together under the queue lock.
            if (item.size() > 0 && !item.isZero() && this.pendingIndex.get(itemKey) == null) {
                this.pendingQueue.add(item);
                this.pendingIndex.put(itemKey, item);
            }
        }
    }

    protected void registerKey(Object key) {
        EncodingMap bufferworkSpace = this.knownKeys;
        synchronized (bufferworkSpace) {
            this.knownKeys.put(key, key);
        }
    }

    protected boolean containsKey(Object key) {
        return this.knownKeys.get(key) != null;
    }

    protected void addActive(ChangeListener item) {
        LinkedObjectList bufferworkSpace = this.activeList;
        synchronized (bufferworkSpace) {
            this.activeList.add(item);
        }
    }

    protected void removeActive(ChangeListener item) {
        LinkedObjectList bufferworkSpace = this.activeList;
        synchronized (bufferworkSpace) {
            this.activeList.removeObject(item);
            // removeListener runs while the activeList lock is held, on every removal that leaves
            // the list empty.
            if (this.activeList.getSize() == 0) {
                this.connection.removeListener(this);
            }
        }
    }
}
