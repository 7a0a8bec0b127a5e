package com.valsalia.storage;

import java.lang.ref.SoftReference;
import java.sql.SQLException;

/**
 * An element of WeakRefList that can leave memory: once released it is written to the list's
 * ObjectStore and held only softly, and read back from the store when the collector dropped it.
 */
class CachedHandle implements Handle {
    private Object value;
    private SoftReference<Object> soft;
    private final ObjectStore store;
    private long position = -1;

    CachedHandle(Object value, ObjectStore store) {
        this.value = value;
        this.store = store;
    }

    @Override
    public synchronized void release() {
        if (value == null || store == null) {
            return;
        }
        try {
            if (position < 0) {
                position = store.appendObject(value);
            }
            soft = new SoftReference<Object>(value);
            value = null;
        } catch (SQLException e) {
            // kept in memory when it can't be stored
        }
    }

    @Override
    public synchronized Object get() {
        if (value != null) {
            return value;
        }
        Object o = soft == null ? null : soft.get();
        if (o == null && position >= 0) {
            try {
                o = store.readObjectAt(position);
                soft = new SoftReference<Object>(o);
            } catch (SQLException e) {
                throw new IllegalStateException("Failed to read back a swapped-out value: " + e.getMessage(), e);
            }
        }
        return o;
    }
}
