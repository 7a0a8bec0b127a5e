package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.Sentinels;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shares pooled objects by key. acquire hands out the object held under the key, taken at the
 * asked lock level, or makes it through the factory (a CursorCreator or a TableLoader) when there
 * is none or it was closed. A wait longer than the timeout answers Sentinels.TIMEOUT.
 */
public class ObjectCache {
    private final Object factory;
    private final HashMap<String, ManagedObject> objects = new HashMap<>();

    public ObjectCache(CursorCreator factory) {
        this.factory = factory;
    }

    public ObjectCache(TableLoader factory) {
        this.factory = factory;
    }

    public Object acquire(String key, int mode, Object source, int level, StoreConfig config) throws SQLException {
        return acquire(key, mode, source, level, config, config.timeout);
    }

    public Object acquire(String key, int mode, Object source, int level, StoreConfig config, int timeout)
            throws SQLException {
        ManagedObject held;
        synchronized (this) {
            held = objects.get(key);
            if (held != null && held.isClosed()) {
                objects.remove(key);
                held = null;
            }
            if (held == null) {
                Object made = create(key, mode, source, level, config);
                if (made instanceof ManagedObject) {
                    objects.put(key, (ManagedObject) made);
                }
                return made;
            }
        }
        held.checkNotClosed();
        try {
            if (!held.lock.tryAcquire(level, timeout)) {
                return Sentinels.TIMEOUT;
            }
        } catch (InterruptedException e) {
            throw ErrorUtil.create("Interrupted while opening " + key, e, 0xB0100);
        }
        return held;
    }

    private Object create(String key, int mode, Object source, int level, StoreConfig config) throws SQLException {
        if (factory instanceof TableLoader) {
            return ((TableLoader) factory).openTable(key, mode, source, level, config, null);
        }
        return ((CursorCreator) factory).createCursor(key, mode, source, level, config, null);
    }

    /** Keeps the object under its key again. */
    public synchronized void put(String key, ManagedObject object) {
        if (!object.isClosed() && !objects.containsKey(key)) {
            objects.put(key, object);
        }
    }

    /** Drops the object from the cache and closes it when close is set or no one holds it. */
    public void release(ManagedObject object, boolean close) throws SQLException {
        synchronized (this) {
            objects.values().remove(object);
        }
        if (close || !object.isLocked()) {
            closeQuietly(object);
        }
    }

    public synchronized int size() {
        return objects.size();
    }

    /** Closes every object held and empties the cache. */
    public void clear() {
        ArrayList<ManagedObject> all;
        synchronized (this) {
            all = new ArrayList<>(objects.values());
            objects.clear();
        }
        for (ManagedObject o : all) {
            closeQuietly(o);
        }
    }

    private static void closeQuietly(ManagedObject o) {
        try {
            o.close();
        } catch (SQLException e) {
            // a failing close leaves nothing to do for the cache
        }
    }
}
