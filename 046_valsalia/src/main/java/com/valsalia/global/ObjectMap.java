package com.valsalia.global;

import java.util.HashMap;

/**
 * A map of objects by key, optionally safe for calls from several threads.
 */
public class ObjectMap {
    private final HashMap map;
    private final boolean threadSafe;

    public ObjectMap(int capacity, boolean threadSafe) {
        this.map = new HashMap(capacity);
        this.threadSafe = threadSafe;
    }

    public Object get(Object key) {
        if (!threadSafe) return map.get(key);
        synchronized (map) {
            return map.get(key);
        }
    }

    public Object put(Object key, Object value) {
        if (!threadSafe) return map.put(key, value);
        synchronized (map) {
            return map.put(key, value);
        }
    }
}
