package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map by name that remembers the order of its entries, so the oldest one can be dropped.
 */
public class ObjectCache {
    private final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

    public synchronized Object get(String key) {
        return map.get(key);
    }

    public synchronized void put(String key, Object value) {
        map.put(key, value);
    }

    public synchronized int size() {
        return map.size();
    }

    /** Drops the entry put longest ago. */
    public synchronized void removeOldest() {
        Iterator<String> it = map.keySet().iterator();
        if (it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
