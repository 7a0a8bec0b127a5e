package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The shared objects of one kind by their key: a LockableObject is put back here when its last
 * lock level is released, and leaves when it is removed. The factory creates the objects of a
 * key not held.
 */
public class ObjectCache {
    private final ObjectFactory factory;
    private final HashMap<String, Lockable> objects = new HashMap<String, Lockable>();

    public ObjectCache(ObjectFactory factory) {
        this.factory = factory;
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
