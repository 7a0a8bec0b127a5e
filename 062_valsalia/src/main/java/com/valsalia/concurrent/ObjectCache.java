package com.valsalia.concurrent;

import com.valsalia.global.Constants;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The shared objects of one kind by their key: one object is shared by all who open its key, a
 * LockableObject is put back here when its last lock level is released, and leaves when it is
 * removed. The factory creates the objects of a key not held.
 */
public class ObjectCache {
    private final ObjectFactory factory;
    private final HashMap<String, Lockable> objects = new HashMap<String, Lockable>();

    public ObjectCache(ObjectFactory factory) {
        this.factory = factory;
    }

    /**
     * The object held under key, acquired at fileMode, else a new one from the factory (which
     * acquires its level as it is created), held from then on when it is Lockable. A lock wait
     * that runs out of time or is interrupted hands back Constants.TIMED_OUT.
     */
    public Object getOrCreate(String key, int mode, Object file, int fileMode, ConnectionInfo info, Object extras)
        throws SQLException {
        Lockable held;
        synchronized (this) {
            held = objects.get(key);
            if (held == null || held.isClosed()) {
                Object created = factory.create(key, mode, file, fileMode, info, extras);
                if (created instanceof Lockable)
                    objects.put(key, (Lockable) created);
                return created;
            }
        }
        try {
            held.acquire(fileMode);
        } catch (SQLException e) {
            if (e.getErrorCode() == 721152)
                return Constants.TIMED_OUT;
            throw e;
        }
        return held;
    }

    public Object getOrCreate(String key, int mode, Object file, int fileMode, ConnectionInfo info)
        throws SQLException {
        return getOrCreate(key, mode, file, fileMode, info, null);
    }

    /**
     * Drops every object held; they stay open for those who hold them.
     */
    public synchronized void clear() {
        objects.clear();
    }

    public synchronized void put(String key, Lockable object) {
        objects.put(key, object);
    }

    /**
     * Drops the object from the cache and, when close is true, closes it.
     */
    public void remove(Lockable object, boolean close) throws SQLException {
        synchronized (this) {
            for (Iterator<Map.Entry<String, Lockable>> i = objects.entrySet().iterator(); i.hasNext();) {
                if (i.next().getValue() == object)
                    i.remove();
            }
        }
        if (close)
            object.close();
    }
}
