/*
 * Shares region locks: acquire hands out one RefCountedLock per distinct channel, position and
 * size, retaining it again on repeat requests, and asks the store to lock a region only when no
 * entry matches; release removes an entry from the list.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.ObjectList;

public class ObjectPool {

    private ObjectList items = new ObjectList();

    protected void finalize() throws SQLException {
        clear();
    }

    public void clear() throws SQLException {
        items.clear();
    }

    public LockHandle acquire(AbstractByteStore store, Object channel, long position, long size, boolean shared, int timeoutMillis) throws SQLException {
        // search for found lock
        synchronized (this.items) {
            for (int i = 0; i < items.length(); i++) {
                RefCountedLock item = (RefCountedLock) items.get(i);
                LockHandle lock = item.inner;
                // Matching ignores shared and timeoutMillis, so a later request reuses an existing
                // lock whatever mode it asks for.
                if (lock.getHandle() == channel
                        && lock.getOffset() == position
                        && lock.getLength() == size) {
                    item.retain();
                    return item;
                }
            }

            // Locking happens while the list is held, so two requests for the same region in this
            // pool cannot both create a lock.
            LockHandle inner = store.lockRegion(channel, position, size, shared, timeoutMillis);
            RefCountedLock item = new RefCountedLock(inner, this);
            items.add(item);
            return item;
        }
    }

    protected void release(RefCountedLock item) {
        synchronized (this.items) {
            int itemIndex = items.indexOf(item);
            if (itemIndex >= 0) {
                items.removeAt(itemIndex);
            }
        }
    }	
    
}
